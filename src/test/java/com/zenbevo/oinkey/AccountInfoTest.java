package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.design.pages.views.accountinfopage.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.InputDialog;
import app.login2.LoginManager2;
import state.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    /** A guest's first login as the game sets it up for one account (fast login). */
    static Activity loginGuest() {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3, 103);
        Oinkey.setFastLogin(true);
        AccountStore.getInstance().setLoginType(LoginType.IMMEDIATELY);
        LoginManager2.getInstance().loginWithToken(AccountStore.getInstance().getImmediatelyKey(), LoginType.IMMEDIATELY);
        SdkTestSupport.idleUntil("login", Oinkey::isLogin);
        return game;
    }

    static AccountInfoActivity openSettings(Activity game) {
        Oinkey.showSettingAccount();
        AccountInfoActivity page = SdkTestSupport.next(game, AccountInfoActivity.class);
        SdkTestSupport.idleUntil("profile", () -> AccountStore.getInstance().getCurrentAccount().profile != null);
        return page;
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The dialog of that tag on the activity; fills its field when text is given, then presses the button. */
    static void press(Activity on, String tag, String text, int button) {
        InputDialog dialog = dialog(on, tag);
        if (text != null) {
            ((EditText) dialog.findView(R.id.MessageEditText)).setText(text);
        }
        View view = dialog.findView(button);
        assertTrue(tag + " button enabled", view.isEnabled());
        SdkTestSupport.click(view);
    }

    static InputDialog dialog(Activity on, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        InputDialog dialog = (InputDialog) on.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    static String message(Activity on, String tag) {
        return ((TextView) dialog(on, tag).findView(R.id.tv_content)).getText().toString();
    }

    @Test
    public void settingsShowTheCurrentAccount() {
        Activity game = loginGuest();
        AccountInfoActivity page = openSettings(game);
        AccountData account = AccountStore.getInstance().getCurrentAccount();

        assertEquals(account.name, text(page, R.id.tv_user_name));
        assertEquals(LoginType.IMMEDIATELY.getName() + "\t\t" + page.getString(R.string.SigningIn), text(page, R.id.tv_login_type_status));
        assertTrue(text(page, R.id.tv_last_game_time).startsWith(page.getString(R.string.LastLoginDate)));
        assertEquals(page.getString(R.string.BindingPhoneNumberTitle), text(page, R.id.tv_bind_phone));
        assertEquals(View.GONE, page.findViewById(R.id.ll_lock_sms).getVisibility());
    }

    @Test
    public void editNameRefusesEmptyAndLongNamesAndUploadsAGoodOne() {
        AccountInfoActivity page = openSettings(loginGuest());

        SdkTestSupport.click(page.findViewById(R.id.ll_user_detail));
        press(page, "editName", "   ", R.id.btn_ok);
        assertEquals(page.getString(R.string.NotNamed), message(page, "Error"));
        press(page, "Error", null, R.id.btn_ok);
        press(page, "editName", "abcdefghijklmnopqrstu", R.id.btn_ok);
        assertEquals(page.getString(R.string.ExceedLength), message(page, "Error"));
        press(page, "Error", null, R.id.btn_ok);

        press(page, "editName", "Player One", R.id.btn_ok);
        SdkTestSupport.idleUntil("new name", () -> text(page, R.id.tv_user_name).equals("Player One"));
        assertEquals("Player One", AccountStore.getInstance().getCurrentAccount().profile.getCloudName());
        assertTrue(page.getFragmentManager().findFragmentByTag("editName") == null);
    }
}
