/*
 * Singleton result handler for the Apple web sign-in. login starts AppleSignInActivity for a
 * result with the game number. onDecrypted turns the decrypted payload into an AppleResult and
 * reports it to the registered callback as success, cancel or error. The result prefix is the same
 * URL the sign-in activity uses as its success marker.
 */
package com.zenbevo.oinkey.sdks.login.platform.apple;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zenbevo.oinkey.sdks.login.results.AppleResult;

import app.login.LogUtils;
import app.login.callback.LoginResultCallback;
import app.login.web.WebSignInCallbackHandler;

class AppleLoginManager extends WebSignInCallbackHandler<AppleResult> {
    private static volatile AppleLoginManager instance;
    private Gson gson = new Gson();

    static synchronized AppleLoginManager getInstance() {
        if (instance == null) {
            synchronized (AppleLoginManager.class) {
                if (instance == null)
                    instance = new AppleLoginManager();
            }
        }
        return instance;
    }

    @Override
    protected String getResultPrefix() {
        // This is the same value that AppleSignInActivity.getSuccessMarker returns.
        return AppleUrls.loginIndexUrl;
    }

    @Override
    protected void onDecrypted(String decrypted, LoginResultCallback<AppleResult> callback) {
        // With a null callback the payload is ignored.
        if (callback != null) {
            String errorMessage = "";

            AppleResult result = null;
            try {
                // An empty payload leaves result null and errorMessage empty, so it ends in
                // onError.
                if (!TextUtils.isEmpty(decrypted)) {
                    result = gson.fromJson(decrypted, AppleResult.class);
                    errorMessage = result.getErrorMessage();
                }
            } catch (Exception e) {
                // Any parsing failure, including a call on a null result, reports onError and
                // returns before the result is checked.
                callback.onError();
                LogUtils.logDebug(e.getMessage());
                return;
            }

            if (result != null && result.isSuccess()) {
                callback.onSuccess(result);
            } else {
                // Only the exact message "user cancel" counts as a cancel. Example: an
                // unsuccessful result with that message calls onCancel, and any other message
                // calls onError.
                if ("user cancel".equals(errorMessage)) {
                    callback.onCancel();
                } else
                    callback.onError();
            }
        }
    }

    /**
     * 啟動webViewClient
     *
     * @param gameNo 遊戲code
     */
    public final void login(@NonNull Activity activity, @NonNull String gameNo) {
        Intent intent = new Intent(activity, AppleSignInActivity.class);
        intent.putExtra("gameNo", gameNo);
        // AppleSignInActivity.getStartUrl reads the gameNo extra, and 1999 is the request code
        // returned to the caller's onActivityResult.
        activity.startActivityForResult(intent, 1999);
    }
}
