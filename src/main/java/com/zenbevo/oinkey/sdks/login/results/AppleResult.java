package com.zenbevo.oinkey.sdks.login.results;

import com.google.gson.annotations.SerializedName;

/**
 * Result of Sign in with Apple through the web page; id is the token the login server takes.
 */
public class AppleResult extends LoginResult {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
