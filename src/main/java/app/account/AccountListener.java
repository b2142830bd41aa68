package app.account;

import com.zenbevo.oinkey.core.enums.model.LoginMode;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.AccountsResult;
import com.zenbevo.oinkey.core.serializables.DeviceDataResult;
import com.zenbevo.oinkey.core.serializables.DeviceResult;
import com.zenbevo.oinkey.core.serializables.WaYiResult;

/**
 * Most flows report through their own methods. Bind, unbind and reset each have an error callback,
 * an AccountsResult callback and a (mid, mKey, phoneNumber) callback. Verify and refresh follow
 * the same pattern in part.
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

    void onMessage(String message);

    void onAccountStrings(String mid, String mKey, String phoneNumber);

    void onCancel();

    void onBindError(ApiException exception);

    void onBindAccounts(AccountsResult account);

    void onBind(String mid, String mKey, String phoneNumber);

    void onRetry();

    void onUnbindError(ApiException exception);

    void onUnbindAccounts(AccountsResult account);

    void onUnbind(String mid, String mKey, String phoneNumber);

    void onEnd();

    void onResetError(ApiException exception);

    void onResetAccounts(AccountsResult accounts);

    void onReset(String mid, String mKey, String phoneNumber);

    void onVerifyAccounts(AccountsResult accounts);

    void onVerifyError(ApiException error);

    void onVerify(String mid, String mKey, String phoneNumber);

    void onRefreshAccounts(AccountsResult accounts);

    void onRefreshError(ApiException error);

    void onLoadError(ApiException error);

    void onSyncError(ApiException error);


}
