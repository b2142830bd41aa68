/*
 * A single shared presenter that drives the login, phone-binding, SMS-lock, device and profile
 * screens. Its public methods either open a dialog through DialogManager2, tagged and given a
 * request code (often with an Intent carrying mid, mkey, phone number or account data) and calling
 * back to this object, or forward a request to AccountApi, ProfileCloudApi or AnalyticsApi.
 * Results return through three anonymous listeners. These update the AccountStore and OinKeyConfig
 * singletons, show ErrorDialog messages, forward codes and results through UnityMessenger, and
 * notify whichever view is attached via instanceof checks. The API objects are built from those
 * listeners, so the field order matters.
 */
package app.login2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.account.AccountApi;
import app.account.AccountListener;
import app.account.AnalyticsApi;
import app.account.ProfileCallback;
import app.account.ProfileCloudApi;
import app.account.PrivacyView;
import app.dialog.DialogManager2;
import app.login.AccountHelper;
import app.login.ErrorDialog;
import app.login.LogUtils;
import app.login.ResourceUtils;
import app.login.SdkChecks;
import app.login.UnityMessenger;
import app.login.base.LoginPlatform;

import account.AccountView;
import device.DeviceDataView;
import loading.LoadingView;
import loginselect.LoginTypeView;
import retry.RetryView;

import state.AccountStore;
import state.ActivityStack;
import state.LoginPlatformRegistry;
import state.OinKeyConfig;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.alert.DialogType;
import com.zenbevo.oinkey.core.enums.model.LoginMode;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.AccountsResult;
import com.zenbevo.oinkey.core.serializables.DeviceData;
import com.zenbevo.oinkey.core.serializables.DeviceDataResult;
import com.zenbevo.oinkey.core.serializables.DeviceResult;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;
import com.zenbevo.oinkey.core.serializables.PhoneCodeResult;
import com.zenbevo.oinkey.core.serializables.PlatformResult;
import com.zenbevo.oinkey.core.serializables.ProfileListResult;
import com.zenbevo.oinkey.core.serializables.ProfileResult;
import com.zenbevo.oinkey.core.serializables.WaYiResult;
import com.zenbevo.oinkey.design.pages.views.devicepage.DevicePageActivity;

import java.util.Collections;
import java.util.List;

public class LoginManager2 extends LoginBasePresenter {

    /**
     * volatile, so a thread reading it outside the lock sees a fully assigned reference once
     * getInstance has set it.
     */
    private static volatile LoginManager2 instance;

    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private LoginManager2() {
    }

    /**
     * The method itself is static synchronized and so already holds the LoginManager2.class lock.
     * The inner block takes the same lock again, which is reentrant. The first call creates the
     * instance, and every later call returns that same object.
     */
    public static synchronized LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Receives every AccountApi result. Each handler calls getView() or getActivity() at the
     * moment the result arrives, so output goes to the screen attached then, not the one attached
     * when the request was sent.
     */
    private AccountListener loginCallback = new AccountListener() {
        @Override
        public void onStart() {
            // A result can arrive while no view is attached. Every loading toggle in this class is
            // guarded by this null check.
            if (getView() != null) {
                getView().setLoading(true);
            }
        }

        @Override
        public void onBindSmsSent(String mid, String mkey, String phoneNumber) {
            // true selects the bind variant in showBindPhoneVerify: tag
            // showLoginBindPhoneVerifyDialog with value 7.
            showBindPhoneVerify(mid, mkey, phoneNumber, true);
        }

        @Override
        public void onDone() {
            if (getView() != null) {
                getView().setLoading(false);
            }
        }

        @Override
        public void onWaYi(WaYiResult result) {
            // Passed straight to the engine side; nothing is stored locally.
            UnityMessenger.sendWaYiResult(result);
        }

        @Override
        public void onCancel() {
            // The stored login info is cleared before the dialog opens. Request code 15 and this
            // presenter as callback route the user's confirmation back here.
            AccountStore.getInstance().clearLoginInfo();
            DialogManager2.getConfig(getActivity())
                    .setTitle("Error")
                    .setType(DialogType.ONLY_CONFIRM)
                    .setRequestCode(15)
                    .setMessage(ResourceUtils.getLocalizedString(R.string.autoLoginError))
                    .setCallback(LoginManager2.this)
                    .showOrUpdate();
        }

        @Override
        public void onRetry() {
            // Reads the stored login type before clearLoginInfo runs at the end. IMMEDIATELY
            // clears only its key, PHONE_NUMBER clears only the machine code, and every other type
            // calls the platform's logout. With no registered handler, only the state is cleared.
            LoginPlatform platform = LoginPlatformRegistry.getInstance().getHandler(AccountStore.getInstance().getLoginType());
            if (platform != null) {
                switch (platform.getLoginType()) {
                    case IMMEDIATELY:
                        AccountStore.getInstance().setImmediatelyKey(null);
                        break;
                    case PHONE_NUMBER:
                        AccountStore.getInstance().setMachineCode(null);
                        break;
                    default:
                        platform.logout();
                        break;
                }
            }
            AccountStore.getInstance().clearLoginInfo();
        }

        @Override
        public void onAccountError(ApiException e) {
            // The type is read from AccountStore so the failure event names the login type that
            // was attempted.
            LoginType type = AccountStore.getInstance().getLoginType();
            reportEvent(buildFailureMessage(type));
            ErrorDialog.showError(getActivity(), e.getMessage());
            // The numeric error code reaches the engine only when OinKeyConfig reports a test
            // setup; otherwise only the dialog and the event are produced.
            if (OinKeyConfig.getInstance().isTest()) {
                UnityMessenger.sendAccountError(e.getErrorCode());
            }
        }

        @Override
        public void onEnd() {
            // Order: the success event is built from the stored login type, then the alert is
            // dismissed, the retry counters are reset, and finally every activity on ActivityStack
            // is finished.
            String action = buildSuccessMessage(AccountStore.getInstance().getLoginType());
            reportEvent(action);
            dismissAlert();
            AccountStore.getInstance().resetTimes();
            ActivityStack.getInstance().finishAll();
        }

        @Override
        public void onDevice(DeviceResult result) {
            List<DeviceData> list = result.arrDeviceData;
            // A null or empty device list shows the NoDeviceList error instead of opening
            // DevicePageActivity.
            if (list != null && list.size() != 0) {
                DevicePageActivity.start(getActivity(), result);
            } else {
                ErrorDialog.showError(getActivity(), ResourceUtils.getLocalizedString(R.string.NoDeviceList));
            }
        }

        @Override
        public void onLoginMode(LoginMode selectLoginMode, AccountData accountData) {
            // The selected mode is stored before branching. NORMAL opens the account page; any
            // other mode turns on loading and goes through onAccountReady, which can still return
            // early on its countdown check.
            dismissAlert();
            AccountStore.getInstance().setLoginMode(selectLoginMode);
            switch (selectLoginMode) {
                case NORMAL:
                    openAccountPage();
                    break;
                default:
                    if (getView() != null) {
                        getView().setLoading(true);
                    }
                    onAccountReady(accountData);
                    break;
            }
        }

        @Override
        public void onDeviceData(DeviceDataResult result) {
            // Only a view implementing DeviceDataView can drop the removed device; with any other
            // view, or none, the result is ignored.
            if (getView() instanceof DeviceDataView) {
                ((DeviceDataView) getView()).removeDevice(result);
            }
        }

        @Override
        public void onAccount(AccountData data) {
            showLoginSmsVerify(data);
        }

        @Override
        public void onAccounts(AccountsResult accountsResult) {
            // Only the first account is used. Its profile is requested with isMock false, so
            // requestProfile sends "m". A null or empty list changes nothing.
            List<AccountData> list = accountsResult.arrAccountData;
            if (list != null && list.size() > 0) {
                AccountStore.getInstance().updateAccount(accountsResult.arrAccountData.get(0));
                requestProfile(accountsResult.arrAccountData.get(0).mid, false);
            }
        }

        @Override
        public void onRefreshAccounts(AccountsResult result) {
            // The alert is dismissed first, then the first entry of arrAccountData is passed on as
            // the updated account.
            dismissAlert();
            notifyAccountUpdated(result.arrAccountData.get(0));
        }

        @Override
        public void onUnbindPhoneError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_unbind_phone_failed));
        }

        @Override
        public void onUnbindSmsSent(String mid, String mkey, String phoneNumber) {
            // false selects the unbind variant in showBindPhoneVerify: tag
            // showUnBindPhoneVerifyDialog with value 8.
            showBindPhoneVerify(mid, mkey, phoneNumber, false);
        }

        @Override
        public void onServiceUrlError(ApiException e) {
            UnityMessenger.sendApiError(e);
        }

        @Override
        public void onBindPhoneError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_bind_phone_failed));
        }

        @Override
        public void onLoginSmsSent(String phone) {
            // Any open alert is closed before the verification-code dialog for this phone number
            // is shown.
            dismissAlert();
            showSmsVerifyDialog(phone);
        }

        @Override
        public void onSmsLockError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_unsms_verify_failed));
        }

        @Override
        public void onLockSmsSent(String mid, String mkey, String phoneNumber) {
            // false selects tag askSMSLockVerifyDialog with request value 12 in showSmsLockVerify.
            showSmsLockVerify(mid, mkey, phoneNumber, false);
        }

        @Override
        public void onUnlockSmsSent(String mid, String mkey, String phoneNumber) {
            // true selects tag askSMSUnLockVerifyDialog with request value 11.
            showSmsLockVerify(mid, mkey, phoneNumber, true);
        }

        @Override
        public void onPhoneBound(AccountsResult accountsResult) {
            dismissAlert();
            // Same first-entry handling as onRefreshAccounts, followed by the bind-success event.
            notifyAccountUpdated(accountsResult.arrAccountData.get(0));
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_bind_phone_success));
        }

        @Override
        public void onPhoneNumberFetched(String mid, String mkey, String phoneNumber) {
            // The fetched number is shown for confirmation; mid and mkey travel in the dialog's
            // intent.
            showBindPhoneDialog(mid, mkey, phoneNumber);
        }

        @Override
        public void onSmsUnlocked(AccountsResult result) {
            dismissAlert();
            // onSmsUnlocked, onSmsLocked and onPhoneUnbound share one shape: dismiss the alert,
            // tell the view the shown account changed, then report the matching event. The
            // AccountsResult argument is not read.
            notifyShownAccountChanged();
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_sms_verify_success));
        }

        @Override
        public void onSmsLocked(AccountsResult result) {
            dismissAlert();
            notifyShownAccountChanged();
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_unsms_verify_success));
        }

        @Override
        public void onPhoneUnbound(AccountsResult result) {
            dismissAlert();
            notifyShownAccountChanged();
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_unbind_phone_success));
        }

        @Override
        public void onSmsUnlockError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
            reportEvent(ResourceUtils.getLocalizedString(R.string.event_sms_verify_failed));
        }

        @Override
        public void onRequestError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
        }

        @Override
        public void onPhoneNumberError(ApiException e) {
            // Only error code 10 is acted on here. It drops the stored machine code and then
            // lets the view start the phone flow. Any other code is ignored by this handler.
            if (e.getErrorCode() == 10) {
                AccountStore.getInstance().setMachineCode(null);
                notifyPhoneFlow();
            }
        }
    };

    /**
     * AnalyticsApi listener. A new privacy version opens the privacy page with that version
     * number, and a completed check starts auto login.
     */
    private PrivacyView privacyCallback = new PrivacyView() {

        @Override
        public void onPrivacyUpdated(long version) {
            openPrivacyPage(version);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPrivacyChecked() {
            // A checked privacy version (or a failed check) starts autoLogin.
            autoLogin();
        }
    };

    /**
     * ProfileCloudApi listener. It feeds profile data into AccountStore and platform and
     * phone-code data into OinKeyConfig, then refreshes the matching view type.
     */
    private ProfileCallback profileCallback = new ProfileCallback() {
        @Override
        public void onProfile(ProfileResult result) {
            // A null result is ignored. Otherwise the single profile is added as a one-element
            // list and also set as current, and an AccountView is told which mid changed.
            if (result != null) {
                AccountStore.getInstance().attachProfiles(Collections.singletonList(result));
                AccountStore.getInstance().attachCurrentProfile(result);
                if (getView() instanceof AccountView) {
                    ((AccountView) getView()).onProfileUpdated(result.getMid());
                }
            }
        }

        @Override
        public void onProfileUploaded(ProfileResult profileResult) {
            dismissAlert();
            // An upload result goes through attachProfile, not attachProfiles, and does not touch
            // the current profile.
            AccountStore.getInstance().attachProfile(profileResult);
            if (getView() instanceof AccountView) {
                ((AccountView) getView()).onProfileUpdated(profileResult.getMid());
            }
        }

        @Override
        public void onUploadError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
            // On upload failure the engine gets the error code and loading is turned off. No other
            // error handler in this listener clears the loading state.
            UnityMessenger.sendCloudError(e.getErrorCode());
            if (getView() != null) {
                getView().setLoading(false);
            }
        }

        @Override
        public void onCodeError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
        }

        @Override
        public void onProfileList(ProfileListResult result) {
            // The profiles are stored and the view's rows rebound only when data is present.
            if (result.getData() != null) {
                AccountStore.getInstance().attachProfiles(result.getData());
                if (getView() instanceof LoadingView) {
                    ((LoadingView) getView()).onProfilesLoaded();
                }
            }
        }

        @Override
        public void onProfileError(ApiException e) {
            ErrorDialog.showError(getActivity(), e.getMessage());
            // Same dialog as onCodeError, plus the error code forwarded to the engine.
            UnityMessenger.sendProfileError(e.getErrorCode());
        }

        @Override
        public void onPlatform(PlatformResult result) {
            // Stored for later reads; fetchPlatformData sends a request only while isPlatformUnset
            // reports true.
            OinKeyConfig.getInstance().setPlatformResult(result);
        }

        @Override
        public void onPhoneCode(PhoneCodeResult result) {
            // Codes are stored, and the phone flow is started, only for a non-empty list. A null
            // or empty result leaves the stored codes as they were.
            if (result != null && result.data != null && result.data.size() > 0) {
                OinKeyConfig.getInstance().setPhoneCodes(result.data);
                notifyPhoneFlow();
            }
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Field initializers run in textual order, so loginCallback, profileCallback and
     * privacyCallback are already assigned when these API objects are built. Keep the API fields
     * below the callbacks.
     */
    private AccountApi loginRequest = new AccountApi(loginCallback);

    private ProfileCloudApi profileRequest = new ProfileCloudApi(profileCallback);

    /**
     * Every reportAction, reportEvent and reportScreen call, generateUuid and checkPrivacyVersion
     * use this object; privacy results arrive in privacyCallback.
     */
    private AnalyticsApi analyticsApi = new AnalyticsApi(privacyCallback);

    /**
     * 发送登录参数，Twitter 单独处理
     */
    public void sendLoginParam(int loginTypeValue) {
        // The int is mapped to a LoginType only to choose the message; the token is fetched with
        // the raw int value.
        LoginType loginType = LoginType.getLoginType(loginTypeValue);
        String param = loginRequest.getLoginToken(loginTypeValue);
        // TWITTER sends the token alone. Every other type sends the numeric type together with the
        // token.
        if (loginType == LoginType.TWITTER) {
            UnityMessenger.sendTwitterToken(param);
        } else {
            UnityMessenger.sendThirdPartyToken(loginTypeValue, param);
        }
    }

    /**
     * 显示删除设备弹窗
     */
    public void showDeleteDeviceDialog(AccountData accountData, String deviceNumber) {
        // The dialog's intent carries device_number and account_data. Request code 14 and tag
        // notifyDeleteDevice identify the confirmation when it comes back to this presenter.
        Intent intent = new Intent();
        intent.putExtra("device_number", deviceNumber);
        intent.putExtra("account_data", accountData);
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.DeleteDeviceTitle))
                .setMessage(ResourceUtils.getLocalizedString(R.string.DeleteDeviceContent))
                .setType(DialogType.ONLY_CANCEL).setTag("notifyDeleteDevice").setRequestIntent(14, intent)
                .setCallback(LoginManager2.this).show();
    }

    /**
     * 显示等待弹窗
     */
    public void showWaitDialog(long time) {
        // A WAIT_TIME dialog with an empty message, the given timeout and request code 16. It can
        // be dismissed by the user.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.UnableLoginGameTitle))
                .setMessage("")
                .setType(DialogType.WAIT_TIME)
                .setTimeout(time)
                .setTag("showWaitDialog")
                .setRequestCode(16)
                .setCallback(this)
                .setCancelable(true)
                .show();
    }

    /**
     * 显示绑定手机验证码弹窗
     */
    public void showBindPhoneVerify(String mid, String mkey, String phoneNumber, boolean isBind) {
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        intent.putExtra("mkey", mkey);
        intent.putExtra("phoneNumber", phoneNumber);

        // The tag and the numeric value passed with the intent both switch on isBind. Keep
        // the pairs together: bind uses tag showLoginBindPhoneVerifyDialog with 7, otherwise
        // showUnBindPhoneVerifyDialog with 8.
        String tag = isBind ? "showLoginBindPhoneVerifyDialog" : "showUnBindPhoneVerifyDialog";

        // This dialog is the one built on ActivityStack's top activity rather than getActivity().
        // Prefixing "\n" to the number puts it on its own line in the formatted message.
        DialogManager2.getConfig(ActivityStack.getInstance().getTopActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetTitle))
                .setMessage(String.format(ResourceUtils.getLocalizedString(R.string.VerificationCodeContent), "\n" + phoneNumber))
                .setType(DialogType.VERIFY_CODE)
                .setTag(tag)
                .setRequestIntent(isBind ? 7 : 8, intent)
                .setHint(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetContent))
                .setCancelable(true)
                .setCallback(this)
                .show();
    }

    /**
     * 显示短信锁验证码弹窗
     */
    public void showSmsLockVerify(String mid, String mkey, String phoneNumber, boolean isUnlock) {
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        intent.putExtra("mkey", mkey);
        intent.putExtra("phoneNumber", phoneNumber);

        String tag = isUnlock ? "askSMSUnLockVerifyDialog" : "askSMSLockVerifyDialog";

        // Same layout as showBindPhoneVerify, built on getActivity(), with unlock mapped to 11 and
        // lock to 12 in setRequestIntent.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetTitle))
                .setMessage(String.format(ResourceUtils.getLocalizedString(R.string.VerificationCodeContent), "\n" + phoneNumber))
                .setType(DialogType.VERIFY_CODE)
                .setTag(tag)
                .setRequestIntent(isUnlock ? 11 : 12, intent)
                .setHint(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetContent))
                .setCancelable(true)
                .setCallback(this)
                .show();
    }

    /**
     * 显示短信验证码弹窗
     */
    public void showSmsVerifyDialog(String phoneNumber) {
        // reportScreen reports this screen name through analyticsApi before the dialog opens.
        reportScreen(ResourceUtils.getLocalizedString(R.string.screen_enter_verify_code));
        // No intent is attached, only request code 5. showLoginSmsVerify reuses the tag smsVerify
        // with request code 1, so the code is what separates the two.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetTitle))
                .setMessage(String.format(ResourceUtils.getLocalizedString(R.string.VerificationCodeContent), "\n" + phoneNumber))
                .setType(DialogType.VERIFY_CODE)
                .setTag("smsVerify")
                .setRequestCode(5)
                .setHint(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetContent))
                .setCancelable(true)
                .setCallback(this)
                .show();
    }

    /**
     * 显示toast
     */
    public void showToast(String message) {
        // Uses the current activity as context; the toast appears for the short duration.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示取消绑定弹窗
     */
    public void showCancelBindingDialog(String mid, String mkey, String phoneNumber) {
        // The countdown is checked against AccountStore's network time. If it has not finished,
        // the method returns without a dialog and without reporting the action.
        if (!SdkChecks.isCountdownFinished(AccountStore.getInstance().getNetworkTime())) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        intent.putExtra("mkey", mkey);
        intent.putExtra("phoneNumber", phoneNumber);
        // Request code 9 with mid, mkey and phoneNumber in the intent; the confirm button reuses
        // the CancelBinding text.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.CancelBinding))
                .setMessage(ResourceUtils.getLocalizedString(R.string.CancelBindingContent))
                .setConfirmText(ResourceUtils.getLocalizedString(R.string.CancelBinding))
                .setType(DialogType.ONLY_CANCEL)
                .setTag("onClickPhoneOnBind")
                .setRequestIntent(9, intent)
                .setCallback(LoginManager2.this)
                .show();
        // reportAction only reports the action name through analyticsApi. It runs after the
        // dialog request is made.
        reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_unbind_phone));
    }

    /**
     * 显示关闭锁弹窗
     */
    public void showCloseLockDialog(String mid, String mkey, String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        intent.putExtra("mkey", mkey);
        intent.putExtra("phoneNumber", phoneNumber);
        // Unlike showCancelBindingDialog, this has no countdown check. It uses request code 10 and
        // tag onClickUnLockSMS, and the action is reported after the dialog request.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.CloseLockTitle))
                .setMessage(ResourceUtils.getLocalizedString(R.string.CloseLockContent))
                .setType(DialogType.ONLY_CANCEL)
                .setTag("onClickUnLockSMS")
                .setRequestIntent(10, intent)
                .setCallback(LoginManager2.this)
                .show();
        reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_unsms));
    }

    /**
     * 请求Platform数据
     */
    public void fetchPlatformData() {
        // Sends only while no platform data is set. The int language is sent as its decimal text;
        // for example 2 becomes "2".
        if (OinKeyConfig.getInstance().isPlatformUnset()) {
            int language = OinKeyConfig.getInstance().getLanguage();
            profileRequest.requestPlatformData(String.valueOf(language));
        }
    }

    public void checkPrivacyVersion() {
        analyticsApi.fetchPrivacy();
    }

    /**
     * 显示手机号码弹窗
     */
    public void showPhoneNumberDialog() {
        // The screen is reported before the wait check, so it is counted even when isWaitFinished
        // is false and the method returns.
        reportScreen(ResourceUtils.getLocalizedString(R.string.screen_enter_phone));
        if (!SdkChecks.isWaitFinished()) {
            return;
        }
        List<PhoneCodeData> list = OinKeyConfig.getInstance().getPhoneCodes();
        // A null code list only starts the phone-code request. When that succeeds, profileCallback
        // stores the codes and calls notifyPhoneFlow, and the view starts its phone flow. A
        // non-null but empty list still opens the dialog.
        if (list == null) {
            requestPhoneCodes();
        } else {
            // Request code 4 with no intent; the phone-code list fills the dialog's items.
            DialogManager2.getConfig(getActivity())
                    .setTitle(ResourceUtils.getLocalizedString(R.string.BindingPhoneNumberTitle))
                    .setMessage(ResourceUtils.getLocalizedString(R.string.BindingContent))
                    .setConfirmText(ResourceUtils.getLocalizedString(R.string.Confirm))
                    .setType(DialogType.PHONE_NUMBER)
                    .setTag("loginWithPhone")
                    .setItems(list)
                    .setRequestCode(4)
                    .setHint(ResourceUtils.getLocalizedString(R.string.PhoneNumberSetContent))
                    .setCallback(LoginManager2.this)
                    .show();
        }
    }

    /**
     * 显示不同意隐私政策弹窗
     */
    public void showPrivacyWarning() {
        // The screen is reported first. The dialog sets no request code, only the tag
        // showLoginWarring.
        reportScreen(ResourceUtils.getLocalizedString(R.string.screen_privacy_not_selected_dialog));
        String content = ResourceUtils.getLocalizedString(R.string.disagreeToTermsContent);
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.agreeToTermsTitle))
                .setMessage(content)
                .setConfirmText(ResourceUtils.getLocalizedString(R.string.GotIt))
                .setType(DialogType.ONLY_CONFIRM)
                .setCallback(LoginManager2.this)
                .setTag("showLoginWarring").show();
    }

    /**
     * 显示游客提示弹窗
     */
    public void showGuestRemind() {
        // An ONLY_CANCEL dialog whose confirm button reads Yes, with request code 17.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.PlayNowFristNoticeTitle))
                .setMessage(String.format(ResourceUtils.getLocalizedString(R.string.PlayNowFristNoticeContent)))
                .setConfirmText(ResourceUtils.getLocalizedString(R.string.Yes)).setRequestCode(17)
                .setType(DialogType.ONLY_CANCEL)
                .setTag("guestRemind")
                .setCallback(LoginManager2.this)
                .show();
    }

    /**
     * 显示绑定手机弹窗
     */
    public void showBindPhoneDialog(String mid, String mkey, String phoneNumber) {
        // The intent carries only mid and mkey; phoneNumber appears only in the formatted message.
        // Request code 3.
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        intent.putExtra("mkey", mkey);
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.BindingPhoneNumberTitle))
                .setMessage(String.format(ResourceUtils.getLocalizedString(R.string.BindingPhoneNumberContent), phoneNumber))
                .setType(DialogType.ONLY_CANCEL)
                .setConfirmText(ResourceUtils.getLocalizedString(R.string.Binding))
                .setTag("askUserBindThisPhoneDialog")
                .setRequestIntent(3, intent)
                .setCallback(LoginManager2.this)
                .show();
    }

    /**
     * The link is shared only when a handler is registered for the type; an unknown type does
     * nothing.
     */
    public void shareLink(int loginTypeValue, String text, String url) {
        LoginType loginType = LoginType.getLoginType(loginTypeValue);
        LoginPlatform platform = LoginPlatformRegistry.getInstance().getHandler(loginType);
        if (platform != null) {
            platform.shareLink(text, url);
        }
    }

    /**
     * 切换登录方式
     */
    public void onLoginTypeChanged(LoginType type) {
        // Only a LoginTypeView can start the login; any other view ignores the request.
        if (getView() instanceof LoginTypeView) {
            ((LoginTypeView) getView()).requestLogin(type);
        }
    }

    @Override
    public void showBindPhoneNumberDialog(String mid, String mkey) {
        // The intent is built before the countdown check but only used if the check passes. The
        // countdown here uses network time, where onAccountReady and showLoginSmsVerify use local
        // time.
        long time = AccountStore.getInstance().getNetworkTime();
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        intent.putExtra("mkey", mkey);
        if (!SdkChecks.isCountdownFinished(time)) {
            return;
        }
        List<PhoneCodeData> list = OinKeyConfig.getInstance().getPhoneCodes();
        // As in showPhoneNumberDialog, a null list only triggers requestPhoneCodes, and an empty
        // list still opens the dialog. This version uses request code 6 with mid and mkey and tag
        // onClickPhoneBind.
        if (list == null) {
            requestPhoneCodes();
        } else {
            DialogManager2.getConfig(getActivity())
                    .setTitle(ResourceUtils.getLocalizedString(R.string.BindingPhoneNumberTitle))
                    .setMessage(ResourceUtils.getLocalizedString(R.string.BindingContent))
                    .setConfirmText(ResourceUtils.getLocalizedString(R.string.Confirm))
                    .setType(DialogType.PHONE_NUMBER)
                    .setTag("onClickPhoneBind")
                    .setItems(list)
                    .setRequestIntent(6, intent)
                    .setHint(ResourceUtils.getLocalizedString(R.string.PhoneNumberSetContent))
                    .setCallback(LoginManager2.this)
                    .show();
        }
    }

    public void acceptPrivacyVersion(long version) {
        // The accepted version is stored before a RetryView is asked to retry the login, so the
        // retry can read it.
        AccountStore.getInstance().setPrivacyVersion(version);
        if (getView() instanceof RetryView) {
            ((RetryView) getView()).retryLogin();
        }
    }

    public void fetchDevices(AccountData accountData) {
        // The stored machine code is passed as is, including null.
        String machineCode = AccountStore.getInstance().getMachineCode();
        loginRequest.fetchDevices(accountData, machineCode);
    }

    public void refreshAccount(String mid, String mkey) {
        loginRequest.fetchAccountInfo(mid, mkey);
    }

    @Override
    public void confirmUnsmsVerify(String mid, String mkey, String code) {
        // confirmUnsmsVerify completes the SMS lock, and confirmSmsVerify further down completes
        // the unlock. Keep the two pairings as they are.
        loginRequest.completeSmsLock(mid, mkey, code);
    }

    @Override
    public void onBindPhoneVerify(String mid, String mkey, String code, boolean isBind) {
        // Both branches send the device name from AccountHelper with the code.
        if (isBind) {
            loginRequest.verifyBindPhone(mid, mkey, code, AccountHelper.getDeviceName());
        } else {
            loginRequest.verifyUnbindPhone(mid, mkey, code, AccountHelper.getDeviceName());
        }
    }

    @Override
    public void uploadNickname(String mid, @NonNull String nickname, @NonNull String upType) {
        // The app id and channel always come from OinKeyConfig, whatever upType is.
        profileRequest.uploadProfileData(OinKeyConfig.getInstance().getAppId(),
                OinKeyConfig.getInstance().getChannel(), mid, nickname, upType);
    }

    @Override
    public void sendPhoneVerifySms(String mid, String mkey, String phoneNumber, boolean isBind) {
        // isBind selects the bind SMS; false sends the unbind SMS for the same number.
        if (isBind) {
            loginRequest.sendBindSms(mid, mkey, phoneNumber);
        } else {
            loginRequest.sendUnbindSms(mid, mkey, phoneNumber);
        }
    }

    /**
     * 显示登录警告弹窗
     */
    public void showLoginAlert(AccountData accountData) {
        String nickname = AccountHelper.getDisplayName(accountData);
        String title, content;
        DialogType type;
        // Guest accounts get an ONLY_CANCEL dialog naming the last game and the display name.
        // Every other account gets an ONLY_CONFIRM dialog with fixed text.
        if (AccountHelper.isGuestAccount(accountData)) {
            title = ResourceUtils.getLocalizedString(R.string.NewGameTitle);
            type = DialogType.ONLY_CANCEL;
            content = String.format(ResourceUtils.getLocalizedString(R.string.goStartAlertContent), accountData.lastGame, nickname);
        } else {
            title = ResourceUtils.getLocalizedString(R.string.UnableLoginGameTitle);
            type = DialogType.ONLY_CONFIRM;
            content = ResourceUtils.getLocalizedString(R.string.UnableLoginGameContent);
        }
        Bundle bundle = new Bundle();
        // AccountData goes in through a Bundle as a Serializable under account_data, then the
        // bundle is attached with request code 2.
        bundle.putSerializable("account_data", accountData);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        DialogManager2.getConfig(getActivity())
                .setTitle(title)
                .setMessage(content)
                .setType(type)
                .setTag("Login")
                .setRequestIntent(2, intent)
                .setCallback(LoginManager2.this)
                .show();
    }

    public void fetchServiceUrl(String serverName) {
        // The mid comes from Oinkey.getMid(), not from AccountStore.
        loginRequest.fetchServiceUrl(Oinkey.getMid(), serverName);
    }

    /**
     * 显示编辑用户名弹窗
     */
    public void showEditNameDialog(String mid, String name) {
        Intent intent = new Intent();
        intent.putExtra("mid", mid);
        // Request code 13 with mid in the intent; the current name is shown as the sub-message of
        // a plain-text input.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.ModifyAccountNameTitle))
                .setConfirmText(ResourceUtils.getLocalizedString(R.string.Modify))
                .setType(DialogType.EDIT_TEXT_INPUT_NO_TITLE_TEXT)
                .setTag("editName")
                .setRequestIntent(13, intent)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setSubMessage(name)
                .setCallback(LoginManager2.this)
                .show();
    }

    @Override
    public void onAccountReady(AccountData accountData) {
        long localTime = AccountStore.getInstance().getLocalTime();
        // The request is skipped only when hasNoSmsLock is true and the local-time countdown has
        // not finished. Any account failing hasNoSmsLock is sent to loginAccount right away.
        if (AccountHelper.hasNoSmsLock(accountData) && !SdkChecks.isCountdownFinished(localTime)) {
            return;
        }
        loginRequest.loginAccount(accountData);
    }

    @Override
    public void verifyLogin(AccountData accountData, String code) {
        loginRequest.verifyLogin(accountData, code);
    }

    @Override
    public void verifyPhoneLogin(String phoneNumber, String code, String deviceName) {
        loginRequest.verifyPhoneRegistration(phoneNumber, code, deviceName);
    }

    /**
     * 显示短信验证码弹窗
     */
    public void showLoginSmsVerify(AccountData accountData) {
        // If the local-time countdown has not finished, the method returns without showing
        // anything.
        long time = AccountStore.getInstance().getLocalTime();
        if (!SdkChecks.isCountdownFinished(time)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("account_data", accountData);
        // Unlike the other verify dialogs, the bound number is formatted in without a "\n" prefix.
        String content = String.format(ResourceUtils.getLocalizedString(R.string.VerificationCodeContent), accountData.bindPhoneNumber);
        // Request code 1 with the account under account_data; the tag smsVerify is shared with
        // showSmsVerifyDialog.
        DialogManager2.getConfig(getActivity())
                .setTitle(ResourceUtils.getLocalizedString(R.string.LoginGameVerificationCodeTitle))
                .setMessage(content)
                .setType(DialogType.VERIFY_CODE)
                .setTag("smsVerify")
                .setRequestIntent(1, intent)
                .setHint(ResourceUtils.getLocalizedString(R.string.VerificationCodeSetContent))
                .setCancelable(true)
                .setCallback(LoginManager2.this)
                .show();
    }

    public void requestPhoneCodes() {
        // The language goes as a decimal string, as in fetchPlatformData, with the channel.
        profileRequest.requestPhoneCode(OinKeyConfig.getInstance().getChannel(), String.valueOf(OinKeyConfig.getInstance().getLanguage()));
    }

    @Override
    public void sendLoginSms(String phoneNumber) {
        // The SMS result comes back through loginCallback.onLoginSmsSent, which opens
        // showSmsVerifyDialog.
        loginRequest.sendSms(phoneNumber);
    }

    @Override
    public void reportAction(String action) {
        analyticsApi.reportAction(action);
    }

    @Override
    public void bindPhoneByMachineCode(String mid, String mkey) {
        String machineCode = AccountStore.getInstance().getMachineCode();
        // Both an empty machine code and the literal text "null" are rejected; for example, a
        // stored "null" sends no bind request.
        if (!TextUtils.isEmpty(machineCode) && !machineCode.equals("null")) {
            loginRequest.bindPhoneByCode(mid, mkey, machineCode);
        }
    }

    /**
     * 开始登录
     */
    public void loginWithToken(String token, LoginType loginType) {
        // IMMEDIATELY may go ahead with an empty token. Any other type with a null or empty token
        // is logged and dropped.
        if (loginType != LoginType.IMMEDIATELY && TextUtils.isEmpty(token)) {
            LogUtils.logDebug("postGetAccountData error token is empty");
            return;
        }
        // The enum's numeric value is sent, not the enum itself.
        loginRequest.fetchAccount(loginType.getValue(), token);
    }

    public void reportScreen(String screenName) {
        analyticsApi.reportScreen(screenName);
    }

    /**
     * 更新头像
     */
    public void updateAvatar(Uri sourceUri) {
        // The crop starts only if both URIs are non-null and the view is an AccountView; otherwise
        // nothing visible happens.
        Uri imageUri = loginRequest.copyImageUri(sourceUri);
        Uri cropUri = loginRequest.createCropImageUri();
        if (imageUri != null && cropUri != null && getView() instanceof AccountView) {
            ((AccountView) getView()).startAvatarCrop(imageUri, cropUri);
        }
    }

    /**
     * 查询当前Profile
     */
    public void requestProfile(String mid, boolean isMock) {
        // isMock true sends "g" and false sends "m"; onAccounts always passes false.
        profileRequest.getProfile(OinKeyConfig.getInstance().getAppId(),
                OinKeyConfig.getInstance().getChannel(), isMock ? "g" : "m", mid);
    }

    /**
     * 查询多个Profile
     */
    public void requestProfiles(List<String> list, boolean isMock) {
        // Same "g"/"m" choice as requestProfile, for a list of ids; results arrive in
        // profileCallback.onProfileList.
        profileRequest.getProfiles(OinKeyConfig.getInstance().getAppId(),
                OinKeyConfig.getInstance().getChannel(), isMock ? "g" : "m", list);
    }

    @Override
    public void reportEvent(String event) {
        analyticsApi.reportEvent(event);
    }

    @Override
    public void confirmSmsVerify(String mid, String mkey, String code) {
        // confirmSmsVerify completes the unlock (see confirmUnsmsVerify for the lock).
        loginRequest.completeSmsUnlock(mid, mkey, code);
    }

    public void fetchPhoneByMachineCode(String mid, String mkey, String machineCode) {
        // Same guard as bindPhoneByMachineCode: an empty machine code or the text "null" sends
        // nothing.
        if (!TextUtils.isEmpty(machineCode) && !machineCode.equals("null")) {
            loginRequest.fetchPhoneNumber(mid, mkey, machineCode);
        }
    }

    @Override
    public void deleteDevice(String mid, String mkey, String accountType, String serialNumber) {
        // All four values are passed unchanged to AccountApi.
        loginRequest.deleteDevice(mid, mkey, accountType, serialNumber);
    }

    @Override
    public void onSmsAction(String mid, String mkey, String phoneNumber, boolean isUnlock) {
        // isUnlock selects the direction of the switch; the SMS that follows arrives as
        // onLockSmsSent or onUnlockSmsSent.
        loginRequest.switchLoginMode(mid, mkey, phoneNumber, isUnlock);
    }

    public void generateUuid() {
        analyticsApi.generateUuid();
    }

    public void uploadAvatar(String mid, @NonNull String image, @NonNull String upType) {
        // Avatars use uploadProfileSecondary, while nicknames use uploadProfileData. Both take the
        // app id and channel from OinKeyConfig.
        profileRequest.uploadProfileSecondary(OinKeyConfig.getInstance().getAppId(),
                OinKeyConfig.getInstance().getChannel(), mid, image, upType);
    }
}
