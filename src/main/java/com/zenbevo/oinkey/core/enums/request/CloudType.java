/*
 * Maps each cloud request kind, such as profile upload or fetch, to the relative API path that
 * getApi returns.
 */
package com.zenbevo.oinkey.core.enums.request;

public enum CloudType {
    UPLOAD_PROFILE("profile/upload"),
    GET_PROFILE("profile/get"),
    GET_PROFILES("profile/getArray"),
    BLACK("black"),
    VOICE("voice/set"),
    GET_CODE("special/getCodes"),
    GET_PLATFORM_DATA("special/getPlatformType");

    private String api;

    CloudType(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }
}
