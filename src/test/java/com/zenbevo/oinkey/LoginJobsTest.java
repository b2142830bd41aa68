package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.InputDialog;
import state.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String PHONE = "+886912345678";

    @Test
    public void phoneLoginSendsSmsVerifiesCodeAndStoresMachineCode() {
        LoginPageActivity page = openLoginPage(3, 103);
        SdkTestSupport.click(row(page, R.id.rv_login, 2).findViewById(R.id.btn_platform));
        InputDialog phone = waitDialog(page, "loginWithPhone");
        Spinner spinner = phone.getDialog().findViewById(R.id.MessageSpinner);
        assertTrue(spinner.getAdapter().getCount() > 0);
        assertEquals("TW", ((com.zenbevo.oinkey.core.serializables.PhoneCodeData) spinner.getSelectedItem()).countryCode);

        type(phone, "12");
        press(phone, R.id.btn_ok);
        assertEquals(page.getString(R.string.PhoneNumberFormatError), text(phone, R.id.tv_error));
        assertTrue(phone.isAdded());

        type(phone, "0912345678");
        press(phone, R.id.btn_ok);
        InputDialog verify = waitDialog(page, "smsVerify");
        assertFalse(phone.isAdded());
        assertTrue(text(verify, R.id.MessageTime).matches("Resend in 5\\d s"));
        assertFalse(verify.getDialog().findViewById(R.id.btn_ok).isEnabled());
        String code = SdkTestSupport.server().lastSmsCode(PHONE);
        assertNotNull(code);

        type(verify, code.equals("000000") ? "111111" : "000000");
        press(verify, R.id.btn_ok);
        SdkTestSupport.idleUntil("wrong-code error", () -> verify.getDialog().findViewById(R.id.tv_error).isShown());
        assertEquals(page.getString(R.string.ErrorNumber6), text(verify, R.id.tv_error));

        type(verify, code);
        press(verify, R.id.btn_ok);
        SdkTestSupport.idleUntil("machine code", () -> !AccountStore.getInstance().getMachineCode().isEmpty());
        AccountPageActivity accounts = SdkTestSupport.next(page, AccountPageActivity.class);
        assertEquals(PHONE, AccountStore.getInstance().getAccounts().get(0).bindPhoneNumber);
        assertNotNull(accounts);
    }

    // ------------------------------------------------------------------------------------------

    /** The login page as a player gets it from Oinkey.showSwitchAccount, with the terms agreed. */
    private static LoginPageActivity openLoginPage(int... platforms) {
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(platforms);
        Oinkey.setGameId("77");
        Oinkey.showSwitchAccount();
        LoginPageActivity page = SdkTestSupport.next(game, LoginPageActivity.class);
        SdkTestSupport.click(row(page, R.id.rv_login, platforms.length + 1).findViewById(R.id.iv_check));
        return page;
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static InputDialog waitDialog(Activity activity, String tag) {
        SdkTestSupport.idleUntil("dialog " + tag, () -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.isAdded() && ((InputDialog) f).getDialog() != null;
        });
        return (InputDialog) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void type(InputDialog dialog, String text) {
        ((EditText) dialog.getDialog().findViewById(R.id.MessageEditText)).setText(text);
    }

    private static void press(InputDialog dialog, int buttonId) {
        SdkTestSupport.click(dialog.getDialog().findViewById(buttonId));
    }

    private static String text(InputDialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }
}
