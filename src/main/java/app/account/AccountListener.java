package app.account;

import com.zenbevo.oinkey.core.enums.model.LoginMode;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.AccountsResult;
import com.zenbevo.oinkey.core.serializables.DeviceDataResult;
import com.zenbevo.oinkey.core.serializables.DeviceResult;
import com.zenbevo.oinkey.core.serializables.WaYiResult;

/**
 * Most flows report through their own methods. Binding or unbinding a phone and turning the SMS
 * lock on or off each have an SMS-sent callback with (mid, mKey, phoneNumber), a success callback
 * and an error callback. Requests without an error callback of their own report onRequestError.
 */
public interface AccountListener {
    void onStart();

    void onDone();

    void onAccountError(ApiException exception);

    /**
     * The login mode arrives together with the account it applies to.
     */
    void onLoginMode(LoginMode loginMode, AccountData account);

    void onAccount(AccountData account);

    void onAccounts(AccountsResult account);

    void onDeviceData(DeviceDataResult result);

    void onDevice(DeviceResult result);

    void onWaYi(WaYiResult result);

    void onLoginSmsSent(String phoneNumber);

    void onLockSmsSent(String mid, String mKey, String phoneNumber);

    void onCancel();

    void onSmsUnlockError(ApiException exception);

    void onPhoneBound(AccountsResult accounts);

    void onPhoneNumberFetched(String mid, String mKey, String phoneNumber);

    void onRetry();

    void onPhoneNumberError(ApiException exception);

    void onSmsLocked(AccountsResult accounts);

    void onUnlockSmsSent(String mid, String mKey, String phoneNumber);

    void onEnd();

    void onRequestError(ApiException exception);

    void onPhoneUnbound(AccountsResult accounts);

    void onBindSmsSent(String mid, String mKey, String phoneNumber);

    void onSmsUnlocked(AccountsResult accounts);

    void onUnbindPhoneError(ApiException error);

    void onUnbindSmsSent(String mid, String mKey, String phoneNumber);

    void onRefreshAccounts(AccountsResult accounts);

    void onServiceUrlError(ApiException error);

    void onBindPhoneError(ApiException error);

    void onSmsLockError(ApiException error);


}
