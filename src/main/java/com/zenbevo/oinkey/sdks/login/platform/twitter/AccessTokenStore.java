package com.zenbevo.oinkey.sdks.login.platform.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To store TwitterToken object data.
 */
class AccessTokenStore {

    private SharedPreferences sharedPreferences;

    AccessTokenStore() {
        // using Android SharedPreferences
        sharedPreferences = TwitterSdk.getContext().
                getSharedPreferences("com.twitter.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Read cached token data from {@link android.content.SharedPreferences}.
     *
     * @return {@link TwitterToken}
     */
    private TwitterToken readCachedToken() {
        String jsonToken = sharedPreferences.getString("com.twitter.AccessTokenManager.CachedAccessToken", null);
        if (jsonToken != null) {
            try {
                return TwitterToken.fromJson(new JSONObject(jsonToken));
            } catch (JSONException ignore) {
                return null;
            }
        }
        return null;
    }

    /**
     * Save token data to {@link android.content.SharedPreferences}.
     *
     * @param token {@link TwitterToken}
     */
    void saveToken(TwitterToken token) {
        try {
            JSONObject jsonToken = token.toJson();
            sharedPreferences.edit()
                    .putString("com.twitter.AccessTokenManager.CachedAccessToken", jsonToken.toString())
                    .apply();
        } catch (JSONException ignore) {
            // Nothing to do
        }
    }

    /**
     * Load cached token data if present.
     *
     * @return token info
     */
    TwitterToken loadToken() {
        if (sharedPreferences.contains("com.twitter.AccessTokenManager.CachedAccessToken")) {
            return readCachedToken();
        }
        return null;
    }

    /**
     * Remove token data from cache.
     */
    void clearToken() {
        sharedPreferences.edit()
                .remove("com.twitter.AccessTokenManager.CachedAccessToken")
                .apply();
    }
}
