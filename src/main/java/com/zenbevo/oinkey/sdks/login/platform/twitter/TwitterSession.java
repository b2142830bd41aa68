package com.zenbevo.oinkey.sdks.login.platform.twitter;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;

/**
 * It is Session class of Twitter.
 */
class TwitterSession {

    private AccessTokenStore store = new AccessTokenStore();
    private TwitterToken token;
    private static volatile TwitterSession instance;

    /**
     * Get {@link TwitterSession}
     *
     * @return {@link TwitterSession}
     */
    static TwitterSession getInstance() {
        if (instance == null) {
            synchronized (TwitterSession.class) {
                if (instance == null) {
                    instance = new TwitterSession();
                }
            }
        }
        return instance;
    }

    /**
     * To clear token info from webView and cache.
     */
    void clearSession() {
        CookieSyncManager.createInstance(TwitterSdk.getContext());
        if (Build.VERSION.SDK_INT < 21) {
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
            CookieManager.getInstance().removeAllCookie();
        }
        store.clearToken();
        token = null;
    }

    /**
     * Get current token info.
     *
     * @return {@link TwitterToken}
     */
    TwitterToken getToken() {
        return token;
    }

    /**
     * Restore session
     *
     * @return Whether the session is successfully restored.
     */
    boolean restoreSession() {
        TwitterToken token = store.loadToken();
        if (token != null) {
            saveTokens(token.getToken(), token.getSecretToken());
            return true;
        }
        return false;
    }

    /**
     * Save token params in {@link TwitterToken}.
     *
     * @param token       Unique identifier
     * @param secretToken verifier
     */
    void saveTokens(@NonNull String token, @NonNull String secretToken) {
        this.token = new TwitterToken(token, secretToken);
        store.saveToken(this.token);
    }
}
