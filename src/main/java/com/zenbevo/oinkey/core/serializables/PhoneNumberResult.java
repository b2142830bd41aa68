/*
 * Response naming the current game and returning one device record as DeviceData, along with the
 * common result fields.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

public class PhoneNumberResult extends AbstractResult {

    // ========================================================================
    // Variables:
    @SerializedName("本次遊戲")
    public String thisGame;

    // Device:
    @SerializedName("裝置")
    public DeviceData deviceData;
}
