/*
 * Response listing the account's devices and naming the current one. accountData has no
 * SerializedName, so Gson could match it only by its field name. Callers can attach it through
 * setAccountData.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceResult extends AbstractResult {

    // ========================================================================
    // Variables:
    // Current Device:
    @SerializedName("目前裝置")
    public String currentDevice;
    /**
     * Both public and settable, so direct writes bypass the setter.
     */
    public AccountData accountData;
    // Devices:
    @SerializedName("裝置s")
    public List<DeviceData> arrDeviceData;

    // ========================================================================
    // Functions:
    public AccountData getAccountData() {
        return accountData;
    }

    public void setAccountData(AccountData accountData) {
        this.accountData = accountData;
    }
}
