/*
 * Builds an event report with the shared device and game fields plus event, method, retry and
 * server details, posted under the "Event" method name. ReportClient.createBuilder returns this
 * type for any class it does not match as crash or error. As with the other builders, setters
 * return this so values chain before post sends them.
 */
package com.zenbevo.oinkey.sdks.report;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * To build event report
 */
public class EventBuilder extends AbstractReportBuilder {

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

    @Expose
    @SerializedName("DeviceVersion")
    private String deviceVersion = Build.VERSION.RELEASE;

    @Expose
    @SerializedName("SDKVersion")
    private String sdkVersion = "";

    /**
     * Serialized under "Mkey" and, like the other identifier strings, defaults to "0".
     */
    @Expose
    @SerializedName("Mkey")
    private String mKey = "0";

    @Expose
    @SerializedName("Method")
    private String method = "";

    @Expose
    @SerializedName("EventNumber")
    private int eventNumber = 0;

    @Expose
    @SerializedName("EventMethod")
    private String eventMethod = "";

    /**
     * Sent as a JSON boolean; false unless setRetryStatus(true) is called.
     */
    @Expose
    @SerializedName("RetryStatus")
    private boolean retryStatus = false;

    /**
     * Zero unless a fail code is set, so a zero value cannot be told apart from no value.
     */
    @Expose
    @SerializedName("FailCode")
    private int failCode = 0;

    /**
     * Empty strings are not skipped like nulls, so "ServerUrl" is always present unless set to
     * null.
     */
    @Expose
    @SerializedName("ServerUrl")
    private String serverUrl = "";

    EventBuilder(ReportClient manager) {
        super(manager);
    }

    @Override
    String getMethodName() {
        // Forms the last segment of the report path, so the POST for this builder ends in
        // "/Event".
        return "Event";
    }

    public EventBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public EventBuilder setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public EventBuilder setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
        return this;
    }

    public EventBuilder setEventMethod(String eventMethod) {
        this.eventMethod = eventMethod;
        return this;
    }

    public EventBuilder setEventNumber(int eventNumber) {
        this.eventNumber = eventNumber;
        return this;
    }

    public EventBuilder setFailCode(int failCode) {
        this.failCode = failCode;
        return this;
    }

    public EventBuilder setGameNumber(String gameNumber) {
        this.gameNumber = gameNumber;
        return this;
    }

    public EventBuilder setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    /**
     * Writes the mKey field, which reaches the payload as "Mkey".
     */
    public EventBuilder setMKey(String mKey) {
        this.mKey = mKey;
        return this;
    }

    public EventBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    public EventBuilder setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public EventBuilder setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Overwrites the flag each time, so the last call before post wins.
     */
    public EventBuilder setRetryStatus(boolean retryStatus) {
        this.retryStatus = retryStatus;
        return this;
    }

    public EventBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    /**
     * Stored as given; null removes the key from the JSON.
     */
    public EventBuilder setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public EventBuilder setVendorNumber(String vendorNumber) {
        this.vendorNumber = vendorNumber;
        return this;
    }
}
