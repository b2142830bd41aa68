package com.zenbevo.oinkey.sdks.login.platform.twitter;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core class of Token in Twitter.
 */
public class TwitterToken {

    private String token;
    private String secretToken;

    TwitterToken(@NonNull String token, @NonNull String secretToken) {
        this.token = token;
        this.secretToken = secretToken;
    }

    /**
     * To get verifier for authentication.
     *
     * @return secret token
     */
    public String getSecretToken() {
        return secretToken;
    }

    /**
     * To get unique identifier for authentication.
     *
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * To serialize token to json.
     *
     * @return json
     */
    JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("secretToken", secretToken);
        return object;
    }

    /**
     * To build an instance of TwitterToken from a json.
     *
     * @param jsonToken json
     * @return instance of TwitterToken.
     */
    static TwitterToken fromJson(JSONObject jsonToken) throws JSONException {
        String token = jsonToken.getString("token");
        String secretToken = jsonToken.getString("secretToken");
        return new TwitterToken(token, secretToken);
    }
}
