/*
 * Builds an error report with the same device and game fields as the crash report, plus web
 * method, local method and error number, posted under the "Error" method name. Setters assign one
 * field each and return this, so calls chain before post.
 */
package com.zenbevo.oinkey.sdks.report;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * To build error report
 */
public class ErrorBuilder extends AbstractReportBuilder {

    /**
     * Identifier fields default to the string "0" rather than empty, so the key is sent with a
     * value even when never set.
     */
    @Expose
    @SerializedName("VendorNumber")
    private String vendorNumber = "0";

    @Expose
    @SerializedName("GameNumber")
    private String gameNumber = "0";

    @Expose
    @SerializedName("Mid")
    private String mid = "0";

    @Expose
    @SerializedName("Platform")
    private int platform = 1;

    @Expose
    @SerializedName("LoginType")
    private int loginType = 0;

    @Expose
    @SerializedName("Description")
    private String description = "";

    @Expose
    @SerializedName("DeviceName")
    private String deviceName = "";

    /**
     * Captured from Build.VERSION.RELEASE at construction time.
     */
    @Expose
    @SerializedName("DeviceVersion")
    private String deviceVersion = Build.VERSION.RELEASE;

    @Expose
    @SerializedName("SDKVersion")
    private String sdkVersion = "";

    @Expose
    @SerializedName("WebMethod")
    private String webMethod = "";

    @Expose
    @SerializedName("LocalMethod")
    private String localMethod = "";

    /**
     * The key starts with a lowercase letter, unlike its neighbours; the server sees exactly
     * "errorNumber".
     */
    @Expose
    @SerializedName("errorNumber")
    private int errorNumber = 0;

    ErrorBuilder(ReportClient manager) {
        super(manager);
    }

    @Override
    String getMethodName() {
        // Becomes the last segment of the request path built by ReportClient.postReport.
        return "Error";
    }


    /**
     * Each call overwrites the previous value; a null argument removes the key from the JSON,
     * since Gson skips nulls by default.
     */
    public ErrorBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ErrorBuilder setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public ErrorBuilder setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    /**
     * Zero is the default, so an unset error number and an explicit 0 serialize identically.
     */
    public ErrorBuilder setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
        return this;
    }

    public ErrorBuilder setGameNumber(String gameNumber) {
        this.gameNumber = gameNumber;
        return this;
    }

    public ErrorBuilder setLocalMethod(String localMethod) {
        this.localMethod = localMethod;
        return this;
    }

    public ErrorBuilder setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public ErrorBuilder setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public ErrorBuilder setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public ErrorBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public ErrorBuilder setVendorNumber(String vendorNumber) {
        this.vendorNumber = vendorNumber;
        return this;
    }

    public ErrorBuilder setWebMethod(String webMethod) {
        this.webMethod = webMethod;
        return this;
    }
}
