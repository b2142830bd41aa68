/*
 * Response giving one device's serial number and name, along with the common result fields.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.SerializedName;

public class DeviceDataResult extends AbstractResult {
    @SerializedName("流水號")
    public String serialNumber;
    @SerializedName("名稱")
    public String name;
}
