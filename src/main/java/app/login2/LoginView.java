package app.login2;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.core.serializables.AccountData;

/**
 * Actions the presenter triggers from dialog results. reportAction reports the analytics action
 * for each step.
 */
public interface LoginView {

    void onAccountReady(AccountData account);

    void verifyLogin(AccountData account, String code);

    void sendLoginSms(String phone);

    void showBindPhoneNumberDialog(String mid, String mKey);

    void confirmSmsVerify(String mid, String mKey, String code);

    void deleteDevice(String mid, String mKey, String accountType, String serialNumber);

    void onSmsAction(String mid, String mKey, String phone, boolean isSms);

    /**
     * The presenter passes a localized button label here.
     */
    void reportEvent(String event);

    /**
     * The presenter passes mid and mkey here.
     */
    void bindPhoneByMachineCode(String mid, String mKey);

    void onEditName(String mid, @NonNull String name, @NonNull String token);

    /**
     * The presenter passes a phone number as verifyToken.
     */
    void onUnsmsVerify(String mid, String mKey, String verifyToken, boolean needParsePhoneType);

    void reportAction(String action);

    void confirmUnsmsVerify(String mid, String mKey, String code);

    void onBindPhoneVerify(String mid, String mKey, String verifyCode, boolean inAccount);

    void verifyPhoneLogin(String phone, String code, String deviceName);
}
