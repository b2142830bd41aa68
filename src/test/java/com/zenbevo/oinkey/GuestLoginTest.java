/*
 * Runs the SDK's guest login end to end under Robolectric against the local test server, using
 * SdkTestSupport to start a game activity with platform 3, tap list rows and press dialog buttons
 * by fragment tag. Every test starts the server and the game first, then walks the login page and
 * the account page. Results are checked in three places: the messages recorded in
 * UnityPlayer.sent, Oinkey's login state and mid, and the values kept in AccountStore.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

    @Test
    public void guestLoginFromShowReachesTheGameAndAgainAfterClear() {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3);
        List<String> seen = new ArrayList<>();
        // Collects each callback as "event message", so the exact-list check further down proves
        // one getMessage call carrying the same text Unity received.
        Oinkey.addSubscriber((event, message) -> seen.add(event + " " + message));

        LoginPageActivity page = SdkTestSupport.showAndTapGuest(game);
        // The guest tap only leads on once the guestRemind dialog is confirmed, and the
        // immediately key is read only after the account page has opened.
        SdkTestSupport.press(page, "guestRemind", R.id.btn_ok);
        AccountPageActivity accounts = SdkTestSupport.opened(page, AccountPageActivity.class);
        String key = AccountStore.getInstance().getImmediatelyKey();
        assertFalse(key.isEmpty());
        // A new account has not played this game: title + one row in the "other" section.
        assertEquals(2, SdkTestSupport.laidOut(accounts, R.id.rv_account).getAdapter().getItemCount());
        // Row 0 is the section title, so row 1 is the only account row; btn_go_start is the
        // new-game button, which still needs the "Login" alert confirmed.
        SdkTestSupport.tap(accounts, R.id.rv_account, 1, R.id.btn_go_start);
        SdkTestSupport.press(accounts, "Login", R.id.btn_ok);
        // The login reply arrives asynchronously, so the looper is run until Unity has been sent
        // something.
        SdkTestSupport.idleUntil("login message", () -> !UnityPlayer.sent.isEmpty());

        String mid = AccountStore.getInstance().getAccounts().get(0).mid;
        // Element 2 of a sent entry is the message body; the prefix pins type 1, loginType 3 and
        // the mid of the first stored account.
        String message = UnityPlayer.sent.get(0)[2];
        assertTrue(message, message.startsWith("{\"type\":1,\"result\":{\"loginType\":3,\"mid\":\"" + mid + "\""));
        assertEquals("[getMessage " + message + "]", seen.toString());
        assertTrue(Oinkey.isLogin());
        assertEquals(mid, Oinkey.getMid());
        assertTrue(page.isFinishing() && accounts.isFinishing());

        // Finished pages are destroyed first so the top activity taken below is the game again.
        SdkTestSupport.destroyFinished();
        Oinkey.clear();
        assertFalse(Oinkey.isLogin());
        // Emptied so the second wait sees only the new login message, not the first one.
        UnityPlayer.sent.clear();
        // The SDK's stored key is gone (a reinstall); the game hands back the guest id it kept.
        AccountStore.getInstance().setImmediatelyKey(null);
        Oinkey.setGuestId(key);
        LoginPageActivity again = SdkTestSupport.showAndTapGuest(ActivityStack.getInstance().getTopActivity());
        accounts = SdkTestSupport.opened(again, AccountPageActivity.class);
        // Played now: the app-name title and its row, with the enter button.
        assertEquals(2, SdkTestSupport.laidOut(accounts, R.id.rv_account).getAdapter().getItemCount());
        // Once played, the account has btn_go_play, which enters at once without the Login alert.
        SdkTestSupport.tap(accounts, R.id.rv_account, 1, R.id.btn_go_play);
        SdkTestSupport.idleUntil("login message", () -> !UnityPlayer.sent.isEmpty());
        assertTrue(UnityPlayer.sent.get(0)[2].contains("\"mid\":\"" + mid + "\""));
        assertEquals(mid, Oinkey.getMid());
        // Logging in through the guest id handed back writes the same key into the store again.
        assertEquals(key, AccountStore.getInstance().getImmediatelyKey());
    }

    @Test
    public void guestTapNeedsPrivacyAgreedAndTheRemindConfirmed() {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3);
        Oinkey.show(3);
        LoginPageActivity page = SdkTestSupport.opened(game, LoginPageActivity.class);
        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        // Before the terms are agreed, a platform tap shows only showLoginWarring, never
        // guestRemind.
        assertNull(page.getFragmentManager().findFragmentByTag("guestRemind"));
        SdkTestSupport.press(page, "showLoginWarring", R.id.btn_ok);

        // Row 2 holds the agreement check box; ticking it lets the next guest tap reach
        // guestRemind.
        SdkTestSupport.tap(page, R.id.rv_login, 2, R.id.iv_check);
        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        SdkTestSupport.press(page, "guestRemind", R.id.btn_cancel);
        // Cancelling leaves the guest warning count at 0, so the next tap asks again.
        assertEquals(0, AccountStore.getInstance().getGuestWarning());
        SdkTestSupport.tap(page, R.id.rv_login, 1, R.id.btn_platform);
        assertNotNull(page.getFragmentManager().findFragmentByTag("guestRemind"));
        assertTrue(UnityPlayer.sent.isEmpty() && !Oinkey.isLogin());
    }

    @Test
    public void serverRefusingTheLoginShowsItsErrorAndTheGameGetsNothing() {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3);
        LoginPageActivity page = SdkTestSupport.showAndTapGuest(game);
        SdkTestSupport.press(page, "guestRemind", R.id.btn_ok);
        AccountPageActivity accounts = SdkTestSupport.opened(page, AccountPageActivity.class);
        // The key the server gave is no longer its key for that account: account/login refuses it (code 3).
        AccountStore.getInstance().getAccounts().get(0).mKey = "stale";
        SdkTestSupport.tap(accounts, R.id.rv_account, 1, R.id.btn_go_start);
        SdkTestSupport.press(accounts, "Login", R.id.btn_ok);
        // The error dialog has no tag; its content must be the ErrorNumber3 text.
        assertEquals(accounts.getString(R.string.ErrorNumber3), SdkTestSupport.text(SdkTestSupport.dialog(accounts, null), R.id.tv_content));
        assertTrue(UnityPlayer.sent.isEmpty() && !Oinkey.isLogin());
        // The account page stays open so the player can try again.
        assertFalse(accounts.isFinishing());
    }
}
