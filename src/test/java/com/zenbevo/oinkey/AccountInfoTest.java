/*
 * Robolectric tests of the account settings page, driven through the SDK's static calls against
 * the test server from SdkTestSupport. Each test starts a game, logs in as a guest or by phone,
 * and opens the page. It then works the page's dialogs by their fragment tags and polls with
 * idleUntil until the store or the views show the result. Any SMS-based step first records the
 * server's last code for that phone, then waits for a different one, so a code from an earlier
 * flow is never typed. DevicePageTest reuses the static helpers.
 */
package com.zenbevo.oinkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.AccountsResult;
import com.zenbevo.oinkey.design.pages.views.accountinfopage.AccountInfoActivity;
import com.zenbevo.oinkey.widget.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.dialog.InputDialog;
import app.login2.LoginManager2;
import state.AccountStore;
import state.OinKeyConfig;

/** The account settings page (Oinkey.showSettingAccount) after a login; DevicePageTest has the device page. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    /** The game, set up for one account per login (fast login). */
    static Activity game() {
        // The test server is set up before the game starts, so the game's first calls reach it.
        SdkTestSupport.server();
        Activity game = SdkTestSupport.startGame(3, 103);
        // Set after startGame so it governs this game's logins; DevicePageTest turns it off again
        // to reach the account list.
        Oinkey.setFastLogin(true);
        return game;
    }

    /** A guest's login, as the guest platform starts it. */
    static void loginGuest() {
        // The store's login type is set before the login call, which is the order the guest
        // platform uses.
        AccountStore.getInstance().setLoginType(LoginType.IMMEDIATELY);
        LoginManager2.getInstance().loginWithToken(AccountStore.getInstance().getImmediatelyKey(), LoginType.IMMEDIATELY);
        waitForLogin(LoginType.IMMEDIATELY);
    }

    /** A phone login on this device: the SMS code asked for and sent back, as the phone dialogs do. */
    static void loginPhone(String phone, String deviceName) {
        AccountStore.getInstance().setLoginType(LoginType.PHONE_NUMBER);
        // Read before the send so smsCode can tell the fresh code from any code left over from an
        // earlier send.
        String old = SdkTestSupport.server().lastSmsCode(phone);
        LoginManager2.getInstance().sendLoginSms(phone);
        // Returns without waiting for the login to finish, so callers follow it with waitForLogin
        // or wait for the page it opens.
        LoginManager2.getInstance().verifyPhoneLogin(phone, smsCode(phone, old), deviceName);
    }

    /**
     * Waits until the server holds a code for this phone that is non-null and differs from old,
     * then reads it once more. A null old accepts any code. A resend that produced the same code
     * as old would keep it waiting.
     */
    static String smsCode(String phone, String old) {
        SdkTestSupport.idleUntil("sms to " + phone, () -> {
            String code = SdkTestSupport.server().lastSmsCode(phone);
            return code != null && !code.equals(old);
        });
        return SdkTestSupport.server().lastSmsCode(phone);
    }

    /**
     * Both conditions are needed, because after a phone login isLogin is already true while a
     * later guest login is still running.
     */
    static void waitForLogin(LoginType type) {
        SdkTestSupport.idleUntil("login", () -> Oinkey.isLogin()
                && AccountStore.getInstance().getCurrentAccount().getLoginType() == type);
    }

    /** Types the code last sent to the phone into the verify dialog of that tag and confirms it. */
    static void verify(Activity on, String tag, String phone, String old) {
        // The caller must read old before the action that sends the SMS, otherwise the new code
        // may already equal old.
        press(on, tag, smsCode(phone, old), R.id.btn_ok);
    }

    static AccountInfoActivity openSettings(Activity game) {
        // The page asks for the profile after it opens, so the wait on profile lets later reads of
        // the name or cloud fields see loaded data.
        Oinkey.showSettingAccount();
        AccountInfoActivity page = SdkTestSupport.next(game, AccountInfoActivity.class);
        SdkTestSupport.idleUntil("profile", () -> AccountStore.getInstance().getCurrentAccount().profile != null);
        return page;
    }

    /** A guest logged in, on the settings page. */
    static AccountInfoActivity guestSettings() {
        Activity game = game();
        loginGuest();
        return openSettings(game);
    }

    static String text(Activity page, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The dialog of that tag on the activity; fills its field when text is given, then presses the button. */
    static void press(Activity on, String tag, String text, int button) {
        // A null text leaves the field untouched, which is what error and confirm dialogs need.
        InputDialog dialog = SdkTestSupport.dialog(on, tag);
        if (text != null) {
            SdkTestSupport.type(dialog, text);
        }
        SdkTestSupport.press(dialog, button);
    }

    static String message(Activity on, String tag) {
        return SdkTestSupport.text(SdkTestSupport.dialog(on, tag), R.id.tv_content);
    }

    @Test
    public void settingsShowTheCurrentAccount() {
        Activity game = game();
        loginGuest();
        // A later account list without this account (another login type's): the profile the page
        // asks for still reaches the current account.
        AccountStore.getInstance().setAccountsResult(new AccountsResult());
        AccountInfoActivity page = openSettings(game);
        AccountData account = AccountStore.getInstance().getCurrentAccount();

        assertEquals(account.name, text(page, R.id.tv_user_name));
        // The status line is the login type's name, two tab characters, then the signing-in
        // string.
        assertEquals(LoginType.IMMEDIATELY.getName() + "\t\t" + page.getString(R.string.SigningIn), text(page, R.id.tv_login_type_status));
        assertEquals(OinKeyConfig.getInstance().getAppName(), text(page, R.id.tv_game_name));
        assertFalse(account.loginTime.isEmpty());
        assertTrue(text(page, R.id.tv_last_game_time).startsWith(page.getString(R.string.LastLoginDate)));
        assertEquals(page.getString(R.string.BindingPhoneNumberTitle), text(page, R.id.tv_bind_phone));
        // A guest with no bound phone gets the SMS lock row hidden; the bind test shows it turns
        // visible once a phone is bound.
        assertEquals(View.GONE, page.findViewById(R.id.ll_lock_sms).getVisibility());
    }

    @Test
    public void anAccountTheStoreCannotFindLeavesNothingToTapAndThePageCanBeLeft() {
        Activity game = game();
        // Opens the page directly for a mid that no stored account has, so it has no account to
        // show.
        AccountInfoActivity.start(game, false, false, "no-such-mid");
        AccountInfoActivity page = SdkTestSupport.next(game, AccountInfoActivity.class);

        // Every entry point is disabled, yet the back press below still finishes the page.
        assertFalse(page.findViewById(R.id.ll_user_detail).isClickable());
        assertFalse(page.findViewById(R.id.iv_sms_lock_switch).isClickable());
        assertFalse(page.findViewById(R.id.cv_user_icon).isClickable());
        assertFalse(page.findViewById(R.id.ll_bind_phone).isEnabled());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void editNameRefusesEmptyAndLongNamesAndUploadsAGoodOne() {
        AccountInfoActivity page = guestSettings();

        SdkTestSupport.click(page.findViewById(R.id.ll_user_detail));
        // Three spaces count as an empty name. The editName dialog stays open after each refusal,
        // so it can be typed into again once the error is dismissed.
        press(page, "editName", "   ", R.id.btn_ok);
        assertEquals(page.getString(R.string.NotNamed), message(page, "Error"));
        press(page, "Error", null, R.id.btn_ok);
        // A 21-letter name is refused; the test does not pin down the exact limit.
        press(page, "editName", "abcdefghijklmnopqrstu", R.id.btn_ok);
        assertEquals(page.getString(R.string.ExceedLength), message(page, "Error"));
        press(page, "Error", null, R.id.btn_ok);

        press(page, "editName", "Player One", R.id.btn_ok);
        SdkTestSupport.idleUntil("new name", () -> text(page, R.id.tv_user_name).equals("Player One"));
        assertEquals("Player One", AccountStore.getInstance().getCurrentAccount().profile.getCloudName());
        // On success the editName dialog is dismissed, not just hidden.
        assertNull(page.getFragmentManager().findFragmentByTag("editName"));
    }

    static boolean bound(AccountInfoActivity page) {
        // The bind row's label switches to the cancel-binding string while a phone is bound.
        return text(page, R.id.tv_bind_phone).equals(page.getString(R.string.CancelBinding));
    }

    @Test
    public void bindThisDevicesPhoneByMachineCodeThenUnbindBySms() {
        Activity game = game();
        // A phone login on this device comes first, so the guest logged in next can be offered
        // this device's phone without an SMS step.
        loginPhone("+886912345602", "Pixel");
        waitForLogin(LoginType.PHONE_NUMBER);
        loginGuest();
        AccountInfoActivity page = openSettings(game);

        SdkTestSupport.click(page.findViewById(R.id.ll_bind_phone));
        assertTrue(message(page, "askUserBindThisPhoneDialog").contains("+886912345602"));
        press(page, "askUserBindThisPhoneDialog", null, R.id.btn_ok);
        SdkTestSupport.idleUntil("bound", () -> bound(page));
        assertEquals("+886912345602", AccountStore.getInstance().getCurrentAccount().bindPhoneNumber);

        SdkTestSupport.click(page.findViewById(R.id.ll_bind_phone));
        // Unbinding needs an SMS code. old is read before the confirm press, because that press
        // triggers the send.
        String old = SdkTestSupport.server().lastSmsCode("+886912345602");
        press(page, "onClickPhoneOnBind", null, R.id.btn_ok);
        verify(page, "showUnBindPhoneVerifyDialog", "+886912345602", old);
        SdkTestSupport.idleUntil("unbound", () -> !bound(page));
        // Unbinding leaves an empty string, not null.
        assertEquals("", AccountStore.getInstance().getCurrentAccount().bindPhoneNumber);
        assertEquals(View.GONE, page.findViewById(R.id.ll_lock_sms).getVisibility());
    }

    static int switchImage(AccountInfoActivity page) {
        // The drawable resource id the switch's background was created from, read through
        // Robolectric's shadow.
        return shadowOf(page.findViewById(R.id.iv_sms_lock_switch).getBackground()).getCreatedFromResId();
    }

    @Test
    public void smsLockTurnsOnAndOffAndTheSwitchFollows() {
        Activity game = game();
        loginPhone("+886912345603", "Pixel");
        waitForLogin(LoginType.PHONE_NUMBER);
        AccountInfoActivity page = openSettings(game);
        // The pressed image stands for unlocked here: it comes back when smsLock returns to 0,
        // while the normal image goes with smsLock 1.
        assertEquals(R.drawable.switch_button_pressed, switchImage(page));
        // A phone-login account cannot bind another phone from this page.
        assertFalse(page.findViewById(R.id.ll_bind_phone).isEnabled());

        SdkTestSupport.click(page.findViewById(R.id.iv_sms_lock_switch));
        String old = SdkTestSupport.server().lastSmsCode("+886912345603");
        press(page, "onClickUnLockSMS", null, R.id.btn_ok);
        verify(page, "askSMSLockVerifyDialog", "+886912345603", old);
        SdkTestSupport.idleUntil("locked", () -> switchImage(page) == R.drawable.switch_button_normal);
        assertEquals(1, AccountStore.getInstance().getCurrentAccount().smsLock);

        // old is read before the tap, because unlocking has no confirm dialog and the tap itself
        // sends the code.
        old = SdkTestSupport.server().lastSmsCode("+886912345603");
        SdkTestSupport.click(page.findViewById(R.id.iv_sms_lock_switch));
        verify(page, "askSMSUnLockVerifyDialog", "+886912345603", old);
        SdkTestSupport.idleUntil("unlocked", () -> switchImage(page) == R.drawable.switch_button_pressed);
        assertEquals(0, AccountStore.getInstance().getCurrentAccount().smsLock);
    }

    /**
     * The storage permission the avatar picker asks for, written as a string literal.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** Taps the avatar and answers the storage permission request as the system's permission page does. */
    static void tapAvatar(AccountInfoActivity page, boolean granted) {
        SdkTestSupport.click(page.findViewById(R.id.cv_user_icon));
        // Robolectric records the permission request as an activity started for result, here with
        // request code 10002.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(10002, request.requestCode);
        assertEquals(STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        if (granted) {
            // Granting in the shadow application makes later permission checks agree with the
            // result delivered below.
            shadowOf(page.getApplication()).grantPermissions(STORAGE);
        }
        // The result carries the names and grant results under the extras the platform's
        // permission request activity returns, so the page handles it like a real answer.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // Runs the queued main-thread work so the page's permission callback finishes before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void writePicture(File file, int size) throws IOException {
        // A size by size square, filled solid red and written as a lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws IOException {
        AccountInfoActivity page = guestSettings();

        tapAvatar(page, true);
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(page.getFilesDir(), "picked.png");
        writePicture(picked, 200);
        // The picker's answer is a file Uri to the red picture written just above.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(10004, crop.requestCode);
        // The crop result below carries no data, so the page must read the cropped image from this
        // cache file; the test writes it before delivering the result.
        File cropped = new File(Oinkey.getCacheDir(), "crop_image.jpg");
        writePicture(cropped, 128);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);

        SdkTestSupport.idleUntil("uploaded picture", () -> {
            AccountData account = AccountStore.getInstance().getCurrentAccount();
            // The upload counts as done once the cloud path contains the profile image folder plus
            // this account's mid.
            return account.profile.getCloudPath().contains("profile/image/" + account.mid);
        });
        // The page deletes the crop file after uploading it.
        assertFalse(cropped.exists());
        ImageView avatar = ((CircleView) page.findViewById(R.id.cv_user_icon)).getMainView();
        // A red channel above 240 at pixel (1,1) shows the avatar now holds the red picture, with
        // some allowance for image recompression.
        SdkTestSupport.idleUntil("picture shown", () -> avatar.getDrawable() instanceof BitmapDrawable
                && Color.red(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1)) > 240);
    }

    @Test
    public void deniedStorageShowsThePermissionDialogOnlyWithoutRationale() {
        AccountInfoActivity page = guestSettings();

        // While the platform would show a rationale, a denial brings up no permission dialog.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        tapAvatar(page, false);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("permission"));

        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        tapAvatar(page, false);
        // peek leaves the queue untouched; next may be null, and it must not be the picker.
        ShadowActivity.IntentForResult next = shadowOf(page).peekNextStartedActivityForResult();
        assertFalse(next != null && Intent.ACTION_PICK.equals(next.intent.getAction()));
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("permission");
        // The dialog's go button opens this app's details page in system settings.
        SdkTestSupport.click(dialog.getDialog().findViewById(R.id.btn_go));
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + page.getPackageName(), settings.getDataString());

        // the back key cancels it (its adapter is cancelable)
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the dismissal run so the fragment is removed before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("permission"));
    }

    static String error(Activity on, String tag) {
        TextView error = SdkTestSupport.dialog(on, tag).findView(R.id.tv_error);
        // Returns null while the error line is hidden, so idleUntil can poll for it to appear.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void autoBindOpensThePhoneDialogByItself() {
        Activity game = game();
        loginGuest();
        Oinkey.showSettingAccountAutoBind();
        AccountInfoActivity page = SdkTestSupport.next(game, AccountInfoActivity.class);
        // The auto-bind entry opens the phone bind dialog by itself, with no tap on the bind row.
        assertEquals(page.getString(R.string.BindingContent), message(page, "onClickPhoneBind"));
    }

    @Test
    public void bindPhoneRefusesAWrongCodeInTheOpenDialog() {
        AccountInfoActivity page = guestSettings();
        SdkTestSupport.click(page.findViewById(R.id.ll_bind_phone));

        String old = SdkTestSupport.server().lastSmsCode("+886912345605");
        // The number is typed without the country prefix; the bound number asserted below carries
        // it.
        press(page, "onClickPhoneBind", "912345605", R.id.btn_ok);
        String code = smsCode("+886912345605", old);

        // Picks a wrong code sure to differ from the real one: 111111 if the real code is 000000,
        // else 000000.
        press(page, "showLoginBindPhoneVerifyDialog", code.equals("000000") ? "111111" : "000000", R.id.btn_ok);
        SdkTestSupport.idleUntil("error shown", () -> error(page, "showLoginBindPhoneVerifyDialog") != null);
        // The error shows inside the same verify dialog, which stays open for the correct code
        // typed next.
        assertEquals(page.getString(R.string.ErrorNumber6), error(page, "showLoginBindPhoneVerifyDialog"));
        assertFalse(bound(page));
        press(page, "showLoginBindPhoneVerifyDialog", code, R.id.btn_ok);
        SdkTestSupport.idleUntil("bound", () -> bound(page));
        assertEquals("+886912345605", AccountStore.getInstance().getCurrentAccount().bindPhoneNumber);
        // Once a phone is bound, the SMS lock row becomes visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_lock_sms).getVisibility());
    }

    @Test
    public void cancelledVerifyMakesTheNextBindWaitForTheCountdown() {
        AccountInfoActivity page = guestSettings();
        SdkTestSupport.click(page.findViewById(R.id.ll_bind_phone));
        press(page, "onClickPhoneBind", "912345606", R.id.btn_ok);
        // Cancelling the verify dialog still leaves a countdown start time in the store.
        press(page, "showLoginBindPhoneVerifyDialog", null, R.id.btn_cancel);
        assertTrue(AccountStore.getInstance().getNetworkTime() > 0);

        SdkTestSupport.click(page.findViewById(R.id.ll_bind_phone));
        // With the countdown running, the next tap brings up the wait dialog instead of the bind
        // dialog.
        SdkTestSupport.dialog(page, "showWaitDialog");
        assertNull(page.getFragmentManager().findFragmentByTag("onClickPhoneBind"));
    }

    @Test
    public void aMachineCodeTheServerNoLongerKnowsIsDroppedForThePhoneDialog() {
        AccountInfoActivity page = guestSettings();
        // A machine code the test server has never issued.
        AccountStore.getInstance().setMachineCode("0123456789ABCDEF0123456789ABCDEF");

        SdkTestSupport.click(page.findViewById(R.id.ll_bind_phone));
        SdkTestSupport.dialog(page, "onClickPhoneBind");
        // The tap empties the stored machine code and falls back to the phone bind dialog.
        assertEquals("", AccountStore.getInstance().getMachineCode());
    }
}
