package com.zenbevo.oinkey.core.enums.request;

/**
 * Relative API paths for account, device, phone-binding and management requests. Each path is
 * fixed when the constant is built.
 */
public enum PostType {
    /**
     * NONE maps to an empty path, so it names no endpoint.
     */
    NONE(""),

    /**
     * Send SMS
     */
    SEND_SMS("account/phoneSMS"),

    /**
     * Complete verification
     */
    COMPLETE_VERIFICATION("account/phoneVerify"),

    GET_ACCOUNT("account/getAccount"),

    /**
     * Login
     */
    ACCOUNT_LOGIN("account/login"),

    /**
     * Get All Devices
     */
    GET_ALL_DEVICE("device/getAll"),

    /**
     * Change Device name
     */
    CHANGE_DEVICE_NAME("device/changeName"),

    /**
     * Delete Device
     */
    DELETE_DEVICE("device/delete"),

    /**
     * Setup/Change the Phone Number
     */
    BIND_PHONE_SMS("manage/bindPhoneSMS"),
    /**
     * Pairs with BIND_PHONE_SMS above, under the same setup or change step.
     */
    BIND_PHONE_VERIFY("manage/bindPhoneVerify"),

    /**
     * Remove the Phone Number
     */
    UNBIND_PHONE_SMS("manage/unbindPhoneSMS"),
    UNBIND_PHONE_VERIFY("manage/unbindPhoneVerify"),

    /**
     * Setup/Unlock the SMS Login Mode
     */
    LOGIN_MODE_SMS("manage/loginModeSMS"),
    LOGIN_MODE_SMS_COMPLETE("manage/loginModeSMSVerify"),

    GET_PHONE_BY_CODE("manage/getPhoneByCode"),
    BIND_PHONE_BY_CODE("manage/bindPhoneByCode"),
    LOGIN_VERIFY("account/loginVerify"),
    GET_ACCOUNT_INFO("manage/getAccountInfo"),

    /**
     * Wa Yi
     */
    GET_WA_YI_SERVICE_URL("wayi/customerurl");

    /**
     * This field is package-visible and not final. Any reassignment changes the path for every
     * user of that constant.
     */
    String api;

    PostType(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }
}
