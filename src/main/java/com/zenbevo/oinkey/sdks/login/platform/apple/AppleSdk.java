/*
 * Static facade for the Apple sign-in. init sets a process-wide flag, and registerCallback and
 * login check that flag before they delegate to the AppleLoginManager singleton, so init must be
 * called first.
 */
package com.zenbevo.oinkey.sdks.login.platform.apple;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.sdks.login.results.AppleResult;

import app.login.callback.CallbackManager2;
import app.login.callback.LoginResultCallback;

public class AppleSdk {
    /**
     * Set once by init. registerCallback and login throw IllegalArgumentException until then.
     */
    private static boolean initialized = false;

    private static void checkInitialized() {
        if (!initialized) {
            throw new IllegalArgumentException("Apple sdk doesn't initialize");
        }
    }

    /**
     * 初始化SDK(已初始化則直接回調)
     *
     * @param context 參數
     * @param initCallback 初始化回調
     */
    public synchronized static void init(@NonNull Context context, InitCallback initCallback) {
        // A repeated init does no work but still calls the callback right away.
        if (initialized) {
            if (initCallback != null) initCallback.onInitialized();
            return;
        }

        context = context.getApplicationContext();

        // The flag is set before the callback runs, so the callback may call login or
        // registerCallback.
        initialized = true;
        if (initCallback != null) initCallback.onInitialized();
    }

    /**
     * 註冊登入結果回調
     *
     * @param callbackManager     Handler
     * @param loginResultCallback 登入結果回調
     */
    public static void registerCallback(CallbackManager2 callbackManager, LoginResultCallback<AppleResult> loginResultCallback) {
        checkInitialized();
        // Registers the callback with the shared manager, which receives the decrypted sign-in
        // result.
        AppleLoginManager.getInstance().register(callbackManager, loginResultCallback);
    }

    /**
     * 開啟webViewClient
     */
    public static void login(Activity activity, String gameNo) {
        checkInitialized();
        // Starts the web sign-in activity. The result comes back through the caller's
        // onActivityResult.
        AppleLoginManager.getInstance().login(activity, gameNo);
    }

    /**
     * 初始化回调
     */
    public interface InitCallback {
        void onInitialized();
    }
}
