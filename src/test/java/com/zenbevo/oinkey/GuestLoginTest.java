package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.unity3d.player.UnityPlayer;
import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import state.AccountStore;
import state.ActivityStack;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    /** Oinkey.show(3) up to the login page, with the privacy mark ticked and the guest button tapped. */
    static LoginPageActivity showAndTapGuest(Activity from) {
        Oinkey.show(3);
        SdkTestSupport.idleUntil("login page", () -> shadowOf(from).peekNextStartedActivity() != null);
        LoginPageActivity page = SdkTestSupport.next(from, LoginPageActivity.class);
        RecyclerView list = SdkTestSupport.laidOut(page, R.id.rv_login);
        SdkTestSupport.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_check));
        SdkTestSupport.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_platform));
        return page;
    }

    @Test
    public void guestLoginFromShowReachesTheGameAndAgainAfterClear() {
        long version = SdkTestSupport.server().getPrivacyVersion();
        Activity game = SdkTestSupport.startGame(3);
        List<String> seen = new ArrayList<>();
        Oinkey.addSubscriber((event, message) -> seen.add(event + " " + message));

        LoginPageActivity page = showAndTapGuest(game);
        assertEquals(version, AccountStore.getInstance().getPrivacyVersion());
        SdkTestSupport.press(page, "guestRemind", R.id.btn_ok);
        SdkTestSupport.idleUntil("account page", () -> shadowOf(page).peekNextStartedActivity() != null);
        String key = AccountStore.getInstance().getImmediatelyKey();
        assertFalse(key.isEmpty());
        AccountPageActivity accounts = SdkTestSupport.next(page, AccountPageActivity.class);
        // A new account has not played this game: title + one row in the "other" section.
        RecyclerView rows = SdkTestSupport.laidOut(accounts, R.id.rv_account);
        assertEquals(2, rows.getAdapter().getItemCount());
        SdkTestSupport.click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_go_start));
        SdkTestSupport.press(accounts, "Login", R.id.btn_ok);
        SdkTestSupport.idleUntil("login message", () -> !UnityPlayer.sent.isEmpty());

        String mid = AccountStore.getInstance().getAccounts().get(0).mid;
        String message = UnityPlayer.sent.get(0)[2];
        assertTrue(message, message.startsWith("{\"type\":1,\"result\":{\"loginType\":3,\"mid\":\"" + mid + "\""));
        assertEquals("[getMessage " + message + "]", seen.toString());
        assertTrue(Oinkey.isLogin());
        assertEquals(mid, Oinkey.getMid());
        assertTrue(page.isFinishing() && accounts.isFinishing());

        SdkTestSupport.destroyFinished();
        Oinkey.clear();
        assertFalse(Oinkey.isLogin());
        UnityPlayer.sent.clear();
        LoginPageActivity again = showAndTapGuest(ActivityStack.getInstance().getTopActivity());
        SdkTestSupport.idleUntil("account page", () -> shadowOf(again).peekNextStartedActivity() != null);
        accounts = SdkTestSupport.next(again, AccountPageActivity.class);
        // Played now: the app-name title and its row, with the enter button.
        rows = SdkTestSupport.laidOut(accounts, R.id.rv_account);
        assertEquals(2, rows.getAdapter().getItemCount());
        SdkTestSupport.click(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_go_play));
        SdkTestSupport.idleUntil("login message", () -> !UnityPlayer.sent.isEmpty());
        assertTrue(UnityPlayer.sent.get(0)[2].contains("\"mid\":\"" + mid + "\""));
        assertEquals(mid, Oinkey.getMid());
        assertEquals(key, AccountStore.getInstance().getImmediatelyKey());
    }

    @Test
    public void guestTapNeedsPrivacyAgreedAndTheRemindConfirmed() {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3);
        Oinkey.show(3);
        SdkTestSupport.idleUntil("login page", () -> shadowOf(game).peekNextStartedActivity() != null);
        LoginPageActivity page = SdkTestSupport.next(game, LoginPageActivity.class);
        RecyclerView list = SdkTestSupport.laidOut(page, R.id.rv_login);
        SdkTestSupport.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_platform));
        assertNull(page.getFragmentManager().findFragmentByTag("guestRemind"));
        SdkTestSupport.press(page, "showLoginWarring", R.id.btn_ok);

        SdkTestSupport.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_check));
        SdkTestSupport.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_platform));
        SdkTestSupport.press(page, "guestRemind", R.id.btn_cancel);
        assertEquals(0, AccountStore.getInstance().getGuestWarning());
        SdkTestSupport.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_platform));
        assertNotNull(page.getFragmentManager().findFragmentByTag("guestRemind"));
        assertTrue(UnityPlayer.sent.isEmpty() && !Oinkey.isLogin());
    }

    @Test
    public void serverRefusingTheLoginShowsItsErrorAndTheGameGetsNothing() {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3);
        LoginPageActivity page = showAndTapGuest(game);
        SdkTestSupport.press(page, "guestRemind", R.id.btn_ok);
        SdkTestSupport.idleUntil("account page", () -> shadowOf(page).peekNextStartedActivity() != null);
        AccountPageActivity accounts = SdkTestSupport.next(page, AccountPageActivity.class);
        // The key the server gave is no longer its key for that account: account/login refuses it (code 3).
        AccountStore.getInstance().getAccounts().get(0).mKey = "stale";
        SdkTestSupport.click(SdkTestSupport.laidOut(accounts, R.id.rv_account).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.btn_go_start));
        SdkTestSupport.press(accounts, "Login", R.id.btn_ok);
        String error = accounts.getString(R.string.ErrorNumber3);
        SdkTestSupport.idleUntil("error dialog", () -> {
            for (Fragment f : accounts.getFragmentManager().getFragments()) {
                if (f.getView() != null && error.equals(((TextView) f.getView().findViewById(R.id.tv_content)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(UnityPlayer.sent.isEmpty() && !Oinkey.isLogin());
        assertFalse(accounts.isFinishing());
    }
}
