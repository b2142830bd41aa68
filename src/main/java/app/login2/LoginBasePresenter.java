/*
 * Base presenter for the login screens: it tracks the current view and answers dialog buttons by
 * request code, turning each result into a call on the LoginView methods that subclasses supply.
 * onValidate runs before onConfirm; onCancel and onConfirm return false to keep a dialog open.
 * Activities are taken from the top of ActivityStack, and attachView is what pushes them there.
 * Shared state is the weak view reference and pendingPhone, which codes 4 and 6 in onConfirm set
 * and code 5 reads. autoLogin either logs in directly through a registered platform handler in
 * test mode or opens the login page, and the test flag it stores decides whether some dialog
 * results also message Unity.
 */
package app.login2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.dialog.DialogListener;
import app.dialog.DialogManager2;
import app.dialog.DialogResult;
import app.login.AccountHelper;
import app.login.ErrorDialog;
import app.login.JsonUtils;
import app.login.ResourceUtils;
import app.login.TimeUtils;
import app.login.UnityMessenger;
import app.login.base.LoginPlatform;
import account.AccountView;
import view.BaseListener;
import view.BaseView;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.alert.DialogType;
import com.zenbevo.oinkey.core.enums.model.LoginMode;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.design.pages.views.accountpage.AccountPageActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;
import com.zenbevo.oinkey.design.pages.views.privacypage.CheckPrivacyActivity;

import state.AccountStore;
import state.ActivityStack;
import state.LoginPlatformRegistry;
import state.OinKeyConfig;

import java.lang.ref.WeakReference;

/**
 * Request codes seen in the handlers: 1 account with optional code, 2 account ready, 3
 * machine-code bind, 4 phone login, 5 login verify, 6 bind phone, 7 and 8 bind and unbind verify,
 * 9 unbind, 10 unsms, 11 and 12 sms and unsms verify, 13 edit name, 14 delete device, 15 retry
 * auto login, 16 test error, 17 guest.
 */
public abstract class LoginBasePresenter implements DialogListener, LoginView {

    /**
     * Held weakly so the presenter does not keep a view alive; it is null before attachView, and
     * getView returns null once the view is collected.
     */
    private WeakReference<BaseView> viewRef;
    /**
     * E.164 number saved by codes 4 and 6. This class never clears it, so a later code 5 reuses
     * whichever number was set last.
     */
    private String pendingPhone;

    public void attachView(BaseView view) {
        viewRef = new WeakReference<>(view);

        // Registering the activity makes it the top of ActivityStack, which is where getActivity
        // and the dialogs find their host.
        if (view instanceof Activity) ActivityStack.getInstance().addActivity((Activity) view);

    }

    public void detachView(BaseView view) {
        // Only a finishing activity leaves the stack; a detached activity that is not finishing
        // stays registered.
        if (view instanceof Activity && ((Activity) view).isFinishing()) {
            ActivityStack.getInstance().removeActivity((Activity) view);
        }

        // The view passed in is not kept: the reference is pointed at whatever is now on top of
        // the stack, or set to null when that top is missing or not a BaseView.
        Activity activity = getActivity();
        BaseView baseView = activity instanceof BaseView ? (BaseView) activity : null;
        viewRef = baseView == null ? null : new WeakReference<>(baseView);
    }

    protected final BaseView getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    final void autoLogin() {
        LoginType loginType = OinKeyConfig.getInstance().getLoginType();
        // NONE in the config means no login type was forced, so the type saved from the last login
        // is used instead.
        if (loginType == LoginType.NONE) loginType = LoginType.getLoginType(AccountStore.getInstance().getSavedLoginType());

        LoginPlatform handler = LoginPlatformRegistry.getInstance().getHandler(loginType);
        // All four must hold: a handler exists, it reports a session, debug is on and privacy was
        // agreed. The null check comes first so isLoggedIn is never called on a missing handler.
        final boolean isTest = handler != null && handler.isLoggedIn() && OinKeyConfig.getInstance().isDebug() && AccountStore.getInstance().isPrivacyAgreed();

        // The flag is stored even when false, so a later onCancel code 1 or onConfirm code 16 sees
        // the result of this run.
        OinKeyConfig.getInstance().setTest(isTest);

        if (isTest) {
            AccountStore.getInstance().setLoginType(handler.getLoginType());

            handler.login();
        } else {
            Activity activity = getActivity();
            // Without a top activity nothing is shown and no fallback is tried.
            if (activity == null) return;

            LoginPageActivity.startLoginPage(activity, false);
        }
    }

    final void openAccountPage() {
        Activity activity = getActivity();
        if (activity == null) return;

        // Request code 0 is used for the result; passing 0 for both animations turns off the
        // transition.
        activity.startActivityForResult(new Intent(activity, AccountPageActivity.class), 0);
        activity.overridePendingTransition(0, 0);
    }

    final void notifyPhoneFlow() {
        BaseView baseView = getView();

        if (baseView instanceof BaseListener) ((BaseListener) getView()).startPhoneFlow();
    }

    final void notifyShownAccountChanged() {
        // Only views that implement AccountView are told; other views are skipped silently.
        if (getView() instanceof AccountView) ((AccountView) getView()).refreshShownAccount();
    }

    /**
     * The cancel button: always returns true. Codes 1, 7, 8, 11 and 12 store a future timestamp
     * derived from the countdown seconds left in the dialog.
     */
    @Override
    public boolean onCancel(DialogResult result) {
        // Only case 3 reads the data, and it checks for null first.
        Intent data = result.getData();

        switch (result.getRequestCode()) {
            case 1:
                // Each countdown code has its own slot: code 1 local time, codes 7 and 8 network
                // time, codes 11 and 12 sync time.
                AccountStore.getInstance().setLocalTime(TimeUtils.futureTimeMillis(result.getRemainingSeconds()));

                // The error code -2 goes to Unity only in test mode as set by autoLogin.
                if (OinKeyConfig.getInstance().isTest()) UnityMessenger.sendAccountError(-2);
                break;
            case 3:
                // Cancelling the machine-code prompt does not end binding: with both mid and mkey
                // present it moves on to the phone-number binding dialog for the same account.
                if (data != null && data.hasExtra("mid") && data.hasExtra("mkey")) {
                    String mid = data.getStringExtra("mid");
                    String mkey = data.getStringExtra("mkey");
                    showBindPhoneNumberDialog(mid, mkey);
                }
                break;
            case 4:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_login_with_phone));
                break;
            case 5:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_login_verify));
                break;
            case 6:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_bind_phone));
                break;
            case 7:
                AccountStore.getInstance().setNetworkTime(TimeUtils.futureTimeMillis(result.getRemainingSeconds()));
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_bind_phone_verify));
                break;
            case 8:
                AccountStore.getInstance().setNetworkTime(TimeUtils.futureTimeMillis(result.getRemainingSeconds()));
                reportEvent(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_unbind_phone_verify));
                break;
            case 9:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_unbind_phone));
                break;
            case 10:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_unsms));
                break;
            case 11:
                AccountStore.getInstance().setSyncTime(TimeUtils.futureTimeMillis(result.getRemainingSeconds()));
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_sms_verify));
                break;
            case 12:
                AccountStore.getInstance().setSyncTime(TimeUtils.futureTimeMillis(result.getRemainingSeconds()));
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_unsms_verify));
                break;
            case 13:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_edit_name));
                break;
            case 14:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_delete_device));
                break;
            case 17:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_cancel_guest));
                break;
            // Codes 2, 15, 16 and any unknown code do nothing on cancel.
            default:
                break;
        }

        // Cancel is never refused, so every dialog handled here can always be closed this way.
        return true;
    }

    /**
     * Validates the entered text: only codes 4, 6 and 13 can return false (the dialog stays open);
     * every other code passes unconditionally.
     */
    @Override
    public boolean onValidate(DialogResult result) {
        int requestCode = result.getRequestCode();
        switch (requestCode) {
            case 4:
            case 6:
                // Login (4) and bind (6) share one check, so onConfirm can call formatToE164 on
                // these inputs without checking them again.
                boolean isValid = JsonUtils.parsePhoneCodeData(result.getInput()).isValidNumber();
                if (!isValid) {
                    // The error is shown on the top activity, above the dialog that stays open.
                    ErrorDialog.showError(ActivityStack.getInstance().getTopActivity(), ResourceUtils.getLocalizedString(R.string.PhoneNumberFormatError));
                }

                return isValid;
            case 13:
                // A name must be 1 to 20 characters long
                int length = result.getInput().length();
                // The message is picked before the range test: a length of 25 gives ExceedLength
                // and a length of 0 gives NotNamed; for a length of 5 NotNamed is picked but never
                // shown.
                String text = ResourceUtils.getLocalizedString(length > 20 ? R.string.ExceedLength : R.string.NotNamed);
                if (length > 20 || length == 0) {
                    // This presenter is also the callback of the error dialog, which is tagged
                    // "Error" and has only a confirm button.
                    DialogManager2.getConfig(getActivity()).setTitle(ResourceUtils.getLocalizedString(R.string.OccurError)).setMessage(text).setType(DialogType.ONLY_CONFIRM).setTag("Error").setCallback(this).show();

                    return false;
                }
        }

        return true;
    }

    final void openPrivacyPage(long version) {
        Activity activity = getActivity();
        if (activity == null) return;

        CheckPrivacyActivity.startCheckPrivacy(activity, version);
    }

    final void dismissAlert() {
        // Closes whatever dialog DialogManager2 currently shows, whichever screen opened it.
        DialogManager2.dismissCurrent();
    }

    final String buildSuccessMessage(LoginType loginType) {
        StringBuilder builder = new StringBuilder();
        // Login types without a case leave this at -1, and -1 is passed to getLocalizedString as
        // is.
        int lang = -1;

        switch (loginType) {
            case GAME_CENTER:
                lang = R.string.event_login_gamecenter_success;
                break;
            case APPLE:
                lang = R.string.event_login_apple_success;
                break;
            case TWITTER:
                lang = R.string.event_login_twitter_success;
                break;
            case FACEBOOK:
                lang = R.string.event_login_facebook_success;
                break;
            case GOOGLE:
                lang = R.string.event_login_google_success;
                break;
            case PHONE_NUMBER:
                lang = R.string.event_login_phone_success;
                break;
            case IMMEDIATELY:
                lang = R.string.event_login_guest_success;
                break;
        }

        builder.append(ResourceUtils.getLocalizedString(lang));

        LoginMode loginMode = AccountStore.getInstance().getLoginMode();
        // A mode suffix is appended: GOOGLE with AUTO gives the Google success text followed by
        // the auto login text, and any mode other than AUTO or FAST adds nothing.
        if (loginMode == LoginMode.AUTO) builder.append(ResourceUtils.getLocalizedString(R.string.event_auto_login));
        else if (loginMode == LoginMode.FAST) builder.append(ResourceUtils.getLocalizedString(R.string.event_fast_login));

        return builder.toString();
    }

    final String buildFailureMessage(LoginType loginType) {
        // Read before the switch, but the suffix rules match buildSuccessMessage.
        LoginMode loginMode = AccountStore.getInstance().getLoginMode();
        StringBuilder builder = new StringBuilder();
        int lang = -1;

        switch (loginType) {
            case GAME_CENTER:
                lang = R.string.event_login_gamecenter_failed;
                break;
            case APPLE:
                lang = R.string.event_login_apple_failed;
                break;
            case TWITTER:
                lang = R.string.event_login_twitter_failed;
                break;
            case FACEBOOK:
                lang = R.string.event_login_facebook_failed;
                break;
            case GOOGLE:
                lang = R.string.event_login_google_failed;
                break;
            case PHONE_NUMBER:
                lang = R.string.event_login_phone_failed;
                break;
            case IMMEDIATELY:
                lang = R.string.event_login_guest_failed;
                break;
        }

        builder.append(ResourceUtils.getLocalizedString(lang));

        if (loginMode == LoginMode.AUTO) builder.append(ResourceUtils.getLocalizedString(R.string.event_auto_login));
        else if (loginMode == LoginMode.FAST) builder.append(ResourceUtils.getLocalizedString(R.string.event_fast_login));

        return builder.toString();
    }

    final void notifyAccountUpdated(AccountData data) {
        if (getView() instanceof AccountView) ((AccountView) getView()).refreshAccount(data);
    }

    /**
     * The confirm button, after validation. Codes that start a further step and return false
     * (the dialog stays open) are 1 (with a code), 5, 7 and 8 (with a code), 11 and 12 (with a
     * code), and 13.
     */
    @Override
    public boolean onConfirm(DialogResult result) {
        // Cases 1, 2, 3, 6 (with input), 7, 8, 11 and 12 read extras without a null check, so
        // those dialogs must be opened with data.
        Intent data = result.getData();

        switch (result.getRequestCode()) {
            case 1:
                // Missing extras give null, which is passed on to onAccountReady or verifyLogin.
                AccountData accountData = (AccountData) data.getSerializableExtra("account_data");
                // An empty input means the account is used directly. A non-empty input is a code to
                // verify first.
                if (TextUtils.isEmpty(result.getInput())) {
                    onAccountReady(accountData);
                } else {
                    verifyLogin(accountData, result.getInput());
                    return false;
                }
                break;
            case 2:
                onAccountReady((AccountData) data.getSerializableExtra("account_data"));
                break;
            case 3:
                bindPhoneByMachineCode(data.getStringExtra("mid"), data.getStringExtra("mkey"));
                break;
            case 4:
                // No empty check is needed here because onValidate already rejected invalid
                // numbers for code 4; the saved form is what code 5 sends to and verifies against.
                pendingPhone = JsonUtils.parsePhoneCodeData(result.getInput()).formatToE164();

                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_login_with_phone));
                sendLoginSms(pendingPhone);
                break;
            case 5:
                // With no saved phone the button does nothing, but false still keeps the dialog
                // open.
                if (!TextUtils.isEmpty(pendingPhone)) {
                    // An empty input resends the code to pendingPhone. Otherwise it is the code
                    // entered.
                    if (TextUtils.isEmpty(result.getInput())) {
                        reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_re_confirm_login_verify));
                        sendLoginSms(pendingPhone);
                    } else {
                        reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_login_verify));
                        verifyPhoneLogin(pendingPhone, result.getInput(), AccountHelper.getDeviceName());
                    }
                }
                // Code 5 always returns false, so the verify dialog stays open on resend, on
                // verify and when no phone is saved.
                return false;
            case 6:
                // An empty input starts nothing and the dialog closes.
                if (!TextUtils.isEmpty(result.getInput())) {
                    String mid = data.getStringExtra("mid");
                    String mkey = data.getStringExtra("mkey");

                    pendingPhone = JsonUtils.parsePhoneCodeData(result.getInput()).formatToE164();

                    reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_bind_phone));
                    // true selects the bind SMS.
                    sendPhoneVerifySms(mid, mkey, pendingPhone, true);
                }
                break;
            case 7:
            case 8:
                // Code 7 binds and code 8 unbinds. An empty input resends the code, otherwise the
                // input is verified.
                boolean isBind = result.getRequestCode() == 7;

                String mid = data.getStringExtra("mid");
                String mkey = data.getStringExtra("mkey");
                String phoneNumber = data.getStringExtra("phoneNumber");

                // Unlike code 5, a resend here falls through to the true below and closes the
                // dialog; only a verify attempt keeps it open.
                if (TextUtils.isEmpty(result.getInput())) {
                    reportAction(ResourceUtils.getLocalizedString(isBind ? R.string.action_btn_re_confirm_bind_phone_verify : R.string.action_btn_re_confirm_unbind_phone_verify));
                    sendPhoneVerifySms(mid, mkey, phoneNumber, isBind);
                } else {
                    reportAction(ResourceUtils.getLocalizedString(isBind ? R.string.action_btn_confirm_bind_phone_verify : R.string.action_btn_confirm_unbind_phone_verify));
                    onBindPhoneVerify(mid, mkey, result.getInput(), isBind);

                    return false;
                }
                break;
            case 9:
                // All three extras are required; otherwise the dialog closes with no request.
                if (data != null && data.hasExtra("mid") && data.hasExtra("mkey") && data.hasExtra("phoneNumber")) {
                    reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_unbind_phone));
                    sendPhoneVerifySms(data.getStringExtra("mid"), data.getStringExtra("mkey"), data.getStringExtra("phoneNumber"), false);
                }
                break;
            case 10:
                if (data != null && data.hasExtra("mid") && data.hasExtra("mkey")) {
                    reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_unsms));
                    // false is passed for isUnlock, and phoneNumber is not among the checked
                    // extras, so it may be null.
                    onSmsAction(data.getStringExtra(("mid")), data.getStringExtra("mkey"), data.getStringExtra("phoneNumber"), false);
                }
                break;
            case 11:
            case 12:
                // Code 11 confirms the sms step with the input and code 12 the unsms step.
                // An empty input resends instead.
                boolean isSms = result.getRequestCode() == 11;
                String mid_ = data.getStringExtra("mid");
                String mkey_ = data.getStringExtra("mkey");
                String phoneNumber_ = data.getStringExtra("phoneNumber");

                if (TextUtils.isEmpty(result.getInput())) {
                    reportAction(ResourceUtils.getLocalizedString(isSms ? R.string.action_btn_re_confirm_sms_verify : R.string.action_btn_re_confirm_unsms_verify));
                    // Like codes 7 and 8, a resend closes the dialog while a verify attempt keeps
                    // it open.
                    onSmsAction(mid_, mkey_, phoneNumber_, isSms);
                } else {
                    reportAction(ResourceUtils.getLocalizedString(isSms ? R.string.action_btn_confirm_sms_verify : R.string.action_btn_confirm_unsms_verify));

                    if (isSms) confirmSmsVerify(mid_, mkey_, result.getInput());
                    else confirmUnsmsVerify(mid_, mkey_, result.getInput());

                    return false;
                }
                break;
            case 13:
                if (data != null && data.hasExtra("mid")) {
                    reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_edit_name));
                    // The name dialog stays open after the upload call because this case returns
                    // false.
                    uploadNickname(data.getStringExtra("mid"), result.getInput(), "m");
                }
                // false is returned even when there is no mid and no upload is started.
                return false;
            case 14:
                if (data != null) {
                    // Missing data or a missing account means no delete request and no action
                    // report; the dialog still closes.
                    AccountData account = (AccountData) data.getSerializableExtra("account_data");

                    if (account != null) {
                        // The third-party value fills the account type slot and device_number the
                        // serial number slot.
                        deleteDevice(account.mid, account.mKey, String.valueOf(account.thirdParty), data.getStringExtra("device_number"));

                        reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_delete_device));
                    }
                }
                break;
            case 15:
                // Code 15 runs the auto login decision again, including resetting the test flag.
                autoLogin();
                break;
            case 16:
                // The error code -3 goes to Unity only in test mode.
                if (OinKeyConfig.getInstance().isTest()) UnityMessenger.sendAccountError(-3);
                break;
            case 17:
                reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_confirm_guest));

                // The time the guest warning was accepted is saved before the guest login starts.
                AccountStore.getInstance().setGuestWarning(System.currentTimeMillis());

                // A handler for IMMEDIATELY must be registered; a null result here would throw.
                LoginPlatformRegistry.getInstance().getHandler(LoginType.IMMEDIATELY).login();
                break;
        }

        return true;
    }

    /**
     * The top of ActivityStack, not the attached view; it can be null, which is why most callers
     * above return early in that case.
     */
    Activity getActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }
}
