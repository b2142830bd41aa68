/*
 * Wraps the account server calls of a login flow and turns each reply into calls on one
 * AccountListener. Each public request method builds a form from createBaseParams, adds its own
 * fields, and sends it through RequestManager2 with an anonymous callback. That callback forwards
 * onStart, then calls onDone and one result or error method. Account lists from fetchAccount and
 * verifyPhoneRegistration go through applyAccountResult, which writes AccountStore and picks a
 * login mode. Login replies from loginAccount and verifyLogin go through handleLoginResult, which
 * commits the account on state 2. Errors on those four paths can also prompt a retry through
 * handleErrorCode.
 */
package app.account;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.login.FilePathResolver;
import app.login.FileUtils;
import app.login.LogUtils;
import app.login.UnityMessenger;
import app.login.base.LoginPlatform;
import state.AccountStore;
import state.LoginPlatformRegistry;
import state.OinKeyConfig;
import request.RequestManager2;
import request.ResultCallback;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.core.enums.model.LoginMode;
import com.zenbevo.oinkey.core.enums.request.PostType;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.AccountsResult;
import com.zenbevo.oinkey.core.serializables.DeviceDataResult;
import com.zenbevo.oinkey.core.serializables.DeviceResult;
import com.zenbevo.oinkey.core.serializables.OinKeyResult;
import com.zenbevo.oinkey.core.serializables.PhoneNumberResult;
import com.zenbevo.oinkey.core.serializables.WaYiResult;

import java.io.File;

import okhttp3.FormBody;

/**
 * The only instance state is the listener, so one instance can issue many requests; each reply is
 * routed by its own callback to that same listener.
 */
public class AccountApi {

    /**
     * Receives every progress, result and error call made by this class; it is set once in the
     * constructor and never reassigned.
     */
    private AccountListener view;


    public AccountApi(@NonNull AccountListener view) {
        this.view = view;
    }

    /**
     * Builds a new FormBody.Builder on every call, so fields added for one request never carry
     * into another. The values are read from OinKeyConfig at call time, the language goes through
     * String.valueOf, and the platform field is fixed to "1". fetchServiceUrl does not use this
     * and adds only three of these fields itself.
     */
    private FormBody.Builder createBaseParams(){
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("廠商編號", OinKeyConfig.getInstance().getAppId());
        builder.add("遊戲編號", OinKeyConfig.getInstance().getChannel());
        builder.add("遊戲名稱", OinKeyConfig.getInstance().getRegion());
        builder.add("語系", String.valueOf(OinKeyConfig.getInstance().getLanguage()));
        builder.add("平台", String.valueOf(1));
        builder.add("版本", OinKeyConfig.getInstance().getSdkVersion());
        return builder;
    }

    /**
     * Shares the SMS completion request with completeSmsUnlock. Only the listener methods
     * differ: this one reports onSmsLocked or onSmsLockError.
     */
    public void completeSmsLock(String mid, String mKey, String code){
        // The callback built here is handed unchanged to loginSmsComplete, which sets it on the
        // request, so onDone always comes before onSmsLocked or onSmsLockError.
        loginSmsComplete(mid, mKey, code, new ResultCallback<AccountsResult>() {
            @Override
            public void onSuccess(AccountsResult data) {
                view.onDone();
                view.onSmsLocked(data);
            }
            @Override
            public void onError(ApiException e) {
                view.onDone();
                view.onSmsLockError(e);
            }
            @Override
            public void onStart() {
                view.onStart();
            }
        });
    }


    /**
     * Sends the code under "機碼" together with mid and mKey. On success the listener gets mid and
     * mKey back unchanged, along with the number read from result.deviceData.phoneNumber.
     */
    public void fetchPhoneNumber(String mid, String mKey, String code){

        RequestManager2.newRequest(PhoneNumberResult.class, PostType.GET_PHONE_BY_CODE)
                .setFormBuilder(createBaseParams())
                .addParam("mid", mid)
                .addParam("mKey", mKey)
                .addParam("機碼", code)
                .setCallback(new ResultCallback<PhoneNumberResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }

                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                        view.onPhoneNumberError(e);
                    }

                    @Override
                    public void onSuccess(PhoneNumberResult result) {
                        view.onDone();
                        // Reads deviceData directly, so the reply must carry that object for the
                        // number to be passed on.
                        view.onPhoneNumberFetched(mid, mKey, result.deviceData.phoneNumber);
                    }
                })
                .send();

    }

    /**
     * Sends the same request as completeSmsLock, but success goes to onSmsUnlocked and failure to
     * onSmsUnlockError.
     */
    public void completeSmsUnlock(String mid, String mKey, String code){
        loginSmsComplete(mid, mKey, code, new ResultCallback<AccountsResult>() {
            @Override
            public void onSuccess(AccountsResult data) {
                view.onDone();
                view.onSmsUnlocked(data);
            }
            @Override
            public void onError(ApiException e) {
                view.onDone();
                view.onSmsUnlockError(e);
            }
            @Override
            public void onStart() {
                view.onStart();
            }
        });
    }

    /**
     * Success runs the shared account handling in applyAccountResult. Failure reports
     * onRequestError and may then offer a retry through handleErrorCode.
     */
    public void verifyPhoneRegistration(String phoneNumber, String code, String deviceName) {

        // The reply is an account list, so success takes the same applyAccountResult path as
        // fetchAccount: the result is stored and a login mode is chosen.
        RequestManager2.newRequest(AccountsResult.class, PostType.COMPLETE_VERIFICATION)
                    .setTag("postPhoneVerify")
                    .setFormBuilder(createBaseParams())
                    .addParam("門號", phoneNumber)
                    .addParam("驗證碼", code)
                    .addParam("裝置名稱", deviceName)
                    .setCallback(new ResultCallback<AccountsResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }

                        @Override
                        public void onSuccess(AccountsResult result) {
                            view.onDone();
                            applyAccountResult(result);
                        }

                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onRequestError(e);
                            // Runs after onRequestError, so the listener sees the error before any
                            // retry prompt.
                            handleErrorCode(e.getErrorCode());
                        }
                    })
                    .send();
    }

    /**
     * Success moves to onUnbindSmsSent with the inputs echoed back; the response body is not read.
     */
    public void sendUnbindSms(String mid, String mKey, String phoneNumber) {


        // The phone number goes in the "門號" field, the same field sendBindSms and sendSms use.
        RequestManager2.newRequest(OinKeyResult.class, PostType.UNBIND_PHONE_SMS)
                .setFormBuilder(createBaseParams())
                .addParam("mid", mid)
                .addParam("mKey", mKey)
                .addParam("門號", phoneNumber)
                .setCallback(new ResultCallback<OinKeyResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }

                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                        view.onRequestError(e);
                    }

                    @Override
                    public void onSuccess(OinKeyResult data) {
                        view.onDone();
                        view.onUnbindSmsSent(mid, mKey, phoneNumber);
                    }
                })
                .send();

    }


    /**
     * Success hands the refreshed account list to onPhoneUnbound, and failure goes to
     * onUnbindPhoneError.
     */
    public void verifyUnbindPhone(String mid, String mKey, String code, String deviceName){

        // The device name goes in "裝置名稱", as in verifyPhoneRegistration and verifyBindPhone. The
        // code goes in "驗證碼".
        RequestManager2.newRequest(AccountsResult.class, PostType.UNBIND_PHONE_VERIFY)
                    .setFormBuilder(createBaseParams())
                    .addParam("mid", mid)
                    .addParam("mKey", mKey)
                    .addParam("驗證碼", code)
                    .addParam("裝置名稱", deviceName)
                    .setCallback(new ResultCallback<AccountsResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onSuccess(AccountsResult data) {
                            view.onDone();
                            view.onPhoneUnbound(data);
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onUnbindPhoneError(e);
                        }
                    })
                    .send();
    }

    /**
     * Runs in a fixed order. First the id tied to the current login type is stored. Next,
     * logoutExcept runs for that type and the whole result is saved with setAccountsResult. Only
     * after both steps is the login mode chosen and reported to the listener.
     */
    private void applyAccountResult(AccountsResult result){

        // For APPLE and IMMEDIATELY, the id of the first entry in arrAccountData is stored, so the
        // list must hold at least one account. For any login type outside the three cases, the
        // switch stores nothing.
        switch (AccountStore.getInstance().getLoginType()){
            case APPLE:
                AccountStore.getInstance().setAppleSignIn(result.arrAccountData.get(0).id);
                break;
            case IMMEDIATELY:
                AccountStore.getInstance().setImmediatelyKey(result.arrAccountData.get(0).id);
                break;
            case PHONE_NUMBER:
                // The machine code is skipped when it is empty or equals the literal text "null".
                // Such a reply leaves whatever code was stored before in place.
                if (!TextUtils.isEmpty(result.ioMachineCode) && !result.ioMachineCode.equals("null")) {
                    AccountStore.getInstance().setMachineCode(result.ioMachineCode);
                }
                break;
        }

        LoginPlatformRegistry.getInstance().logoutExcept(AccountStore.getInstance().getLoginType());
        AccountStore.getInstance().setAccountsResult(result);

        String mid = AccountStore.getInstance().getLoginMid();

        // Checks isTest first, so it wins when single-account mode is also set. Example: in test
        // mode with a saved login mid that matches a stored account, the listener gets AUTO with
        // that account; with no match it gets onCancel. In single-account mode it gets FAST with
        // the first account, and otherwise NORMAL with no account.
        if (OinKeyConfig.getInstance().isTest()){
            AccountData data = AccountStore.getInstance().findAccount(mid);
            if (data != null){
                view.onLoginMode(LoginMode.AUTO, data);
            } else {
                view.onCancel();
            }
        } else if (OinKeyConfig.getInstance().isSingleAccountMode()) {
            // get(0) needs at least one stored account here.
            view.onLoginMode(LoginMode.FAST, AccountStore.getInstance().getAccounts().get(0));
        } else {
            view.onLoginMode(LoginMode.NORMAL, null);
        }
    }

    /**
     * Follows the same result and retry path as loginAccount. The only differences are the extra
     * "驗證碼" field carrying the code and the tag "loginVerify".
     */
    public void verifyLogin(AccountData accountData, String code){
        RequestManager2.newRequest(OinKeyResult.class, PostType.LOGIN_VERIFY)
                .setTag("loginVerify")
                .setFormBuilder(createBaseParams())
                .addParam("mid", accountData.mid)
                .addParam("mKey", accountData.mKey)
                .addParam("驗證碼", code)
                .setCallback(new ResultCallback<OinKeyResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }

                    @Override
                    public void onSuccess(OinKeyResult result) {
                        view.onDone();
                        handleLoginResult(result, accountData);
                    }

                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                        view.onAccountError(e);
                        // Example: error code 1 gives onAccountError and then onRetry, while code
                        // 5 gives only onAccountError.
                        handleErrorCode(e.getErrorCode());
                    }
                })
                .send();
    }


    /**
     * accountState and serialNumber are sent as given under "帳號型態" and "流水號". On success the
     * DeviceDataResult goes to onDeviceData.
     */
    public void deleteDevice(String mid, String mKey, String accountState, String serialNumber){

        RequestManager2.newRequest(DeviceDataResult.class, PostType.DELETE_DEVICE)
                    .setFormBuilder(createBaseParams())
                    .addParam("mid", mid)
                    .addParam("mKey", mKey)
                    .addParam("帳號型態", accountState)
                    .addParam("流水號", serialNumber)
                    .setCallback(new ResultCallback<DeviceDataResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onSuccess(DeviceDataResult data) {
                            view.onDone();
                            view.onDeviceData(data);
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onRequestError(e);
                        }
                    })
                    .send();

    }

    /**
     * State 1 passes the account back through onAccount and stores nothing. State 2 commits the
     * login. Any other state makes no further listener call, so the caller has seen only onStart
     * and onDone.
     */
    private void handleLoginResult(OinKeyResult result, AccountData account){
        int state = result.state;

        if (state == 1){
            view.onAccount(account);

        } else if (state==2){
            LogUtils.logDebug("<=====================Login Success========================>");
            // Tags the account with the current login type, then makes it the current account and
            // saves its mid with the type's int value.
            account.setSelectedLoginType(AccountStore.getInstance().getLoginType());
            AccountStore.getInstance().setCurrentAccount(account);
            AccountStore.getInstance().saveLogin(account.mid, AccountStore.getInstance().getLoginType().getValue());

            // Sends the type value, mid, result.no and the bound phone number through
            // UnityMessenger. onEnd is called only after this message has gone out.
            UnityMessenger.sendAccountDetails(
                    AccountStore.getInstance().getLoginType().getValue(),
                    account.mid,
                    result.no,
                    account.bindPhoneNumber);

            view.onEnd();
        }
    }

    // Error codes 1 and 10 let the user retry
    private void handleErrorCode(int code){
        if (code==1 || code == 10) {
            view.onRetry();
        }
    }

    /**
     * Success passes the inputs on to onBindSmsSent; the response body is not read.
     */
    public void sendBindSms(String mid, String mKey, String phoneNumber){
        // Fields match sendUnbindSms; only the PostType and the listener method on success differ.
        RequestManager2.newRequest(OinKeyResult.class, PostType.BIND_PHONE_SMS)
                .setFormBuilder(createBaseParams())
                .addParam("mid", mid)
                .addParam("mKey", mKey)
                .addParam("門號", phoneNumber)
                .setCallback(new ResultCallback<OinKeyResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }

                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                        view.onRequestError(e);
                    }

                    @Override
                    public void onSuccess(OinKeyResult oinKeyResult) {
                        view.onDone();
                        view.onBindSmsSent(mid, mKey, phoneNumber);
                    }
                })
                .send();
    }

    /**
     * The int account type is sent as text under "帳號型態". On error this path calls onAccountError
     * before onDone and then runs the retry check; on success it goes through applyAccountResult.
     * It uses the same "login" tag as loginAccount.
     */
    public void fetchAccount(int accountType, String id){
        RequestManager2.newRequest(AccountsResult.class, PostType.GET_ACCOUNT)
                    .setTag("login")
                    .setFormBuilder(createBaseParams())
                    .addParam("帳號型態", String.valueOf(accountType))
                    .addParam("id", id)
                    .setCallback(new ResultCallback<AccountsResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onAccountError(e);
                            view.onDone();
                            handleErrorCode(e.getErrorCode());
                        }
                        @Override
                        public void onSuccess(AccountsResult result) {
                            view.onDone();
                            applyAccountResult(result);
                        }
                    })
                    .send();
    }

    /**
     * Built without createBaseParams. It sends only the app id, the channel, platform "1", mid and
     * the server name, so no region, language or version fields go out. Errors go to
     * onServiceUrlError with no retry check.
     */
    public void fetchServiceUrl(String mid, String serverName){
        RequestManager2.newRequest(WaYiResult.class, PostType.GET_WA_YI_SERVICE_URL)
                .setTag("getWaYiServiceUrl")
                .addParam("廠商編號",OinKeyConfig.getInstance().getAppId())
                .addParam("遊戲編號", OinKeyConfig.getInstance().getChannel())
                .addParam("平台", String.valueOf(1))
                .addParam("mid", mid)
                .addParam("servername", serverName)
                .setCallback(new ResultCallback<WaYiResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }

                    @Override
                    public void onSuccess(WaYiResult result) {
                        view.onDone();
                        view.onWaYi(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                        view.onServiceUrlError(e);
                    }
                }).send();
    }

    /**
     * Success passes the account list to onAccounts, and failure goes to onRequestError.
     */
    public void fetchAccountInfo(String mid, String mKey) {
        RequestManager2.newRequest(AccountsResult.class, PostType.GET_ACCOUNT_INFO)
                    .setFormBuilder(createBaseParams())
                    .addParam("mid", mid)
                    .addParam("mKey", mKey)
                    .setCallback(new ResultCallback<AccountsResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onSuccess(AccountsResult data) {
                            view.onDone();
                            view.onAccounts(data);
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onRequestError(e);
                        }
                    })
                    .send();
    }

    /**
     * Sends only mid and mKey on top of the base fields. The reply goes through handleLoginResult,
     * so state 2 commits the login, and errors with code 1 or 10 also call onRetry.
     */
    public void loginAccount(AccountData account) {
        RequestManager2.newRequest(OinKeyResult.class, PostType.ACCOUNT_LOGIN)
                .setTag("login")
                .setFormBuilder(createBaseParams())
                .addParam("mid", account.mid)
                .addParam("mKey", account.mKey)
                .setCallback(new ResultCallback<OinKeyResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }
                    @Override
                    public void onSuccess(OinKeyResult result) {
                       view.onDone();
                       handleLoginResult(result, account);
                    }
                    @Override
                    public void onError(ApiException e) {
                       view.onDone();
                       view.onAccountError(e);
                       handleErrorCode(e.getErrorCode());
                    }
                })
                .send();
    }


    /**
     * Returns an empty string when no handler is registered for the login type. Otherwise it
     * returns that handler's token.
     */
    public String getLoginToken(int loginType) {
        LoginType type = LoginType.getLoginType(loginType);
        LoginPlatform loginPlatform = LoginPlatformRegistry.getInstance().getHandler(type);
        String token = "";
        if (loginPlatform!=null) {
            token = loginPlatform.getToken();
        }
        return token;
    }


    /**
     * phoneNumber is never sent to the server; it is only echoed to the listener on success. The
     * lock and unlock cases both use PostType.LOGIN_MODE_SMS.
     */
    public void switchLoginMode(String mid, String mKey, String phoneNumber, boolean unlock){
        RequestManager2.newRequest(OinKeyResult.class, PostType.LOGIN_MODE_SMS)
                .setFormBuilder(createBaseParams())
                .addParam("mid", mid)
                .addParam("mKey", mKey)
                .setCallback(new ResultCallback<OinKeyResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }
                    @Override
                    public void onSuccess(OinKeyResult oinKeyResult) {
                       view.onDone();
                       // The unlock flag only chooses the listener method; the request is the same
                       // either way.
                       if (unlock) {
                           view.onUnlockSmsSent(mid, mKey, phoneNumber);
                       } else {
                           view.onLockSmsSent(mid, mKey, phoneNumber);
                       }
                    }
                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                       view.onRequestError(e);
                    }
                })
                .send();
    }



    /**
     * Shared by completeSmsLock and completeSmsUnlock; the caller's callback decides where the
     * result goes.
     */
    private void loginSmsComplete(String mid, String mKey, String code, ResultCallback<AccountsResult> callback){
        // Sends the code under "驗證碼" and sets no tag; all listener calls come from the callback
        // passed in.
        RequestManager2.newRequest(AccountsResult.class, PostType.LOGIN_MODE_SMS_COMPLETE)
                .setFormBuilder(createBaseParams())
                .addParam("mid", mid)
                .addParam("mKey", mKey)
                .addParam("驗證碼", code)
                .setCallback(callback).send();
    }

    /**
     * Sends only the phone number with the base params. Success passes the number on to
     * onLoginSmsSent.
     */
    public void sendSms(String phoneNumber){
        RequestManager2.newRequest(OinKeyResult.class, PostType.SEND_SMS)
                .setFormBuilder(createBaseParams())
                .addParam("門號", phoneNumber)
                .setCallback(new ResultCallback<OinKeyResult>() {
                    @Override
                    public void onStart() {
                        view.onStart();
                    }
                    @Override
                    public void onSuccess(OinKeyResult data) {
                        view.onDone();
                        view.onLoginSmsSent(phoneNumber);
                    }
                    @Override
                    public void onError(ApiException e) {
                        view.onDone();
                        view.onRequestError(e);
                    }
                })
                .send();
    }


    /**
     * Uses account.thirdParty as the account type and sends the code under "機碼".
     */
    public void fetchDevices(AccountData account, String code) {

        RequestManager2.newRequest(DeviceResult.class, PostType.GET_ALL_DEVICE)
                    .setFormBuilder(createBaseParams())
                    .addParam("帳號型態", String.valueOf(account.thirdParty))
                    .addParam("mid", account.mid)
                    .addParam("mKey", account.mKey)
                    .addParam("機碼", code)
                    .setCallback(new ResultCallback<DeviceResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onSuccess(DeviceResult result) {
                            // Attaches the account to the result before the listener sees it, so
                            // onDevice gets the device list already linked to the account it was
                            // requested for.
                            result.setAccountData(account);
                            view.onDone();
                            view.onDevice(result);
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onRequestError(e);
                        }
                    })
                    .send();
    }


    /**
     * Success goes to onPhoneBound, and failure goes to onBindPhoneError.
     */
    public void verifyBindPhone(String mid, String mKey, String code, String deviceName){
        RequestManager2.newRequest(AccountsResult.class, PostType.BIND_PHONE_VERIFY)
                    .setFormBuilder(createBaseParams())
                    .addParam("mid", mid)
                    .addParam("mKey", mKey)
                    .addParam("驗證碼", code)
                    .addParam("裝置名稱", deviceName)
                    .setCallback(new ResultCallback<AccountsResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onSuccess(AccountsResult result) {
                            view.onDone();
                            view.onPhoneBound(result);
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onBindPhoneError(e);
                        }
                    })
                    .send();
    }


    /**
     * Success hands the new account list to onRefreshAccounts instead of applyAccountResult. This
     * method itself writes nothing to AccountStore.
     */
    public void bindPhoneByCode(String mid, String mKey, String code) {
        RequestManager2.newRequest(AccountsResult.class, PostType.BIND_PHONE_BY_CODE)
                    .setFormBuilder(createBaseParams())
                    .addParam("mid", mid)
                    .addParam("mKey", mKey)
                    .addParam("機碼", code)
                    .setCallback(new ResultCallback<AccountsResult>() {
                        @Override
                        public void onStart() {
                            view.onStart();
                        }
                        @Override
                        public void onSuccess(AccountsResult result) {
                            view.onDone();
                            view.onRefreshAccounts(result);
                        }
                        @Override
                        public void onError(ApiException e) {
                            view.onDone();
                            view.onRequestError(e);
                        }
                    })
                    .send();
    }

    /**
     * Copies the chosen file to "cache.jpg" in Oinkey's cache directory and returns a content URI
     * for it. The URI uses the authority package name plus ".fileprovider";
     * FileProvider.getUriForFile throws IllegalArgumentException if no provider is declared for
     * that authority. Returns null when copyFile reports failure, and every call reuses the same
     * file name.
     */
    public Uri copyImageUri(Uri uri){
        if(uri == null){
            LogUtils.logDebug("讀取相冊縮放圖片 ==>> uri爲Null");
        }
        Context context = Oinkey.getApplicationContext();
        File srcFile = FilePathResolver.resolveFile(Oinkey.getApplicationContext(), uri);
        File desFile = new File(Oinkey.getCacheDir(), "cache.jpg");
        if(FileUtils.copyFile(srcFile, desFile)){
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", desFile);
        }else{
            return null;
        }
    }

    /**
     * Targets a fixed crop_image.jpg, so every crop writes to the same file. Returns null when the
     * file cannot be created, and follows the same authority rule as copyImageUri.
     */
    public Uri createCropImageUri() {
        Context context = Oinkey.getApplicationContext();
        File desFile = new File(Oinkey.getCacheDir(), "crop_image.jpg");
        if(FileUtils.createFile(desFile)){
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", desFile);
        }
        return null;
    }

}
