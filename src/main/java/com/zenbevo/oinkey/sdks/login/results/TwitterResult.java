package com.zenbevo.oinkey.sdks.login.results;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the Twitter web sign-in: the access token and its secret.
 */
public class TwitterResult extends LoginResult {
    @SerializedName("token")
    private String token;

    @SerializedName("secretToken")
    private String secretToken;

    public String getToken() {
        return token;
    }

    public String getSecretToken() {
        return secretToken;
    }
}
