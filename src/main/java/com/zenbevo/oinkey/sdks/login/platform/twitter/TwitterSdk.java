package com.zenbevo.oinkey.sdks.login.platform.twitter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.sdks.login.results.TwitterResult;

import app.login.callback.CallbackManager2;
import app.login.callback.LoginResultCallback;

/**
 * Login sdk for twitter platform.
 */
public class TwitterSdk {
    private static Context appContext;
    private static boolean initialized;

    /**
     * To initialize TwitterSdk.
     *
     * @param context Context
     */
    public static synchronized void init(@NonNull Context context, InitCallback initCallback) {
        if (initialized) {
            if (initCallback != null) {
                initCallback.onInit();
            }
            return;
        }

        appContext = context.getApplicationContext();

        // restore session
        TwitterSession.getInstance().restoreSession();

        initialized = true;

        if (initCallback != null) {
            initCallback.onInit();
        }
    }

    /**
     * To register the login result callback with {@link CallbackManager2}
     *
     * @param callbackManager {@link CallbackManager2}
     */
    public static void registerCallback(CallbackManager2 callbackManager, LoginResultCallback<TwitterResult> loginResultCallback) {
        checkInitialized();
        TwitterLoginManager.getInstance().register(callbackManager, loginResultCallback);
    }

    /**
     * Launch login web activity page.
     *
     * @param activity Activity
     * @param gameNo   Games number
     */
    public static void startLoginActivity(Activity activity, String gameNo) {
        checkInitialized();
        TwitterLoginManager.getInstance().launchSignInActivity(activity, gameNo);
    }

    /**
     * Get current token param with {@link TwitterToken}
     *
     * @return Token
     */
    public static TwitterToken getCurrentToken() {
        checkInitialized();
        return TwitterSession.getInstance().getToken();
    }

    /**
     * Logout
     */
    public static void logout() {
        TwitterSession.getInstance().clearSession();
    }

    /**
     * Get current context
     *
     * @return Context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Validation method for checking SDK is initialized.
     */
    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalArgumentException("Twriter sdk doesn't initialize");
        }
    }

    /**
     * Accessor method to check TwitterSdk is initialized.
     *
     * @return Whether TwitterSdk is initialized
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public interface InitCallback {
        void onInit();
    }
}
