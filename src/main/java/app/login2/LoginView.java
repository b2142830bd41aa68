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

    void onSmsAction(String mid, String mKey, String phone, boolean isUnlock);

    /**
     * The presenter passes a localized button label here.
     */
    void reportEvent(String event);

    /**
     * The presenter passes mid and mkey here.
     */
    void bindPhoneByMachineCode(String mid, String mKey);

    void uploadNickname(String mid, @NonNull String name, @NonNull String upType);

    /**
     * isBind sends the bind SMS, otherwise the unbind SMS.
     */
    void sendPhoneVerifySms(String mid, String mKey, String phoneNumber, boolean isBind);

    void reportAction(String action);

    void confirmUnsmsVerify(String mid, String mKey, String code);

    void onBindPhoneVerify(String mid, String mKey, String code, boolean isBind);

    void verifyPhoneLogin(String phone, String code, String deviceName);
}
