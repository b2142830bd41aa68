/*
 * Builds a crash report as a fluent chain: each setter replaces one field and returns the same
 * builder, and post on the base class sends the exposed fields as JSON under the "Crash" method
 * name. The constructor is package-private, so callers outside the package get one through
 * ReportBuilderFactory.crashBuilder.
 */
package com.zenbevo.oinkey.sdks.report;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * To build crash report
 */
public class CrashBuilder extends AbstractReportBuilder {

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
     * Read from android.os.Build when the builder is created, so the setters for version and
     * vendor are only needed to override the device values.
     */
    @Expose
    @SerializedName("DeviceVersion")
    private String deviceVersion = Build.VERSION.RELEASE;

    @Expose
    @SerializedName("SDKVersion")
    private String sdkVersion = "";

    @Expose
    @SerializedName("DescriptionContent")
    private String descriptionContent = "";

    /**
     * The payload key is the annotation string "DeviceVender", not the field name.
     */
    @Expose
    @SerializedName("DeviceVender")
    private String deviceVendor = Build.MANUFACTURER;

    CrashBuilder(ReportClient manager) {
        super(manager);
    }

    @Override
    String getMethodName() {
        // ReportClient.postReport appends this to the service path, so it decides which endpoint
        // receives the report.
        return "Crash";
    }

    /**
     * Setters store whatever is passed, including null; Gson skips null fields by default, so a
     * null value drops that key from the JSON.
     */
    public CrashBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public CrashBuilder setDescriptionContent(String descriptionContent) {
        this.descriptionContent = descriptionContent;
        return this;
    }

    public CrashBuilder setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public CrashBuilder setDeviceVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
        return this;
    }

    public CrashBuilder setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    public CrashBuilder setGameNumber(String gameNumber) {
        this.gameNumber = gameNumber;
        return this;
    }

    public CrashBuilder setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public CrashBuilder setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public CrashBuilder setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public CrashBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public CrashBuilder setVendorNumber(String vendorNumber) {
        this.vendorNumber = vendorNumber;
        return this;
    }
}
