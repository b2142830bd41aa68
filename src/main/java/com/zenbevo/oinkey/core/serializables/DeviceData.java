/*
 * One device record read by Gson from mostly Chinese keys. Every field is a String, including the
 * login count, so callers must parse numbers themselves. loginTime is read from the key apply,
 * while every other field's key matches the comment above it.
 */
package com.zenbevo.oinkey.core.serializables;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceData implements Serializable {
    // io機碼
    @SerializedName("io機碼")
    @Expose
    public String ioNumber;
    // 流水號
    @SerializedName("流水號")
    @Expose
    public String serialNumber;
    // 名稱
    @SerializedName("名稱")
    @Expose
    public String name;
    // 遊戲名稱
    @SerializedName("遊戲名稱")
    @Expose
    public String gameName;
    // 登入次數
    @SerializedName("登入次數")
    @Expose
    public String loginCount;
    // 門號
    @SerializedName("門號")
    @Expose
    public String phoneNumber;
    // 申請時間
    @SerializedName("apply")
    @Expose
    public String loginTime;
    // 建立IP
    @SerializedName("建立IP")
    @Expose
    public String loginIP;
}
