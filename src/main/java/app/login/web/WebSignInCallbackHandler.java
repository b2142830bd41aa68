/*
 * Turns a web sign-in activity result into a login outcome. register installs a listener on an
 * ActivityResultCallbackManager so each forwarded result reaches handleResult. For an OK result,
 * the subclass's prefix is stripped from the extra, the rest is URL-decoded and then decrypted
 * asynchronously. The plain text goes to the subclass's onDecrypted along with the caller's
 * callback. A cancel or a missing intent calls onCancel.
 */
package app.login.web;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.login.callback.ActivityResultCallbackManager;
import app.login.callback.CallbackManager2;
import app.login.callback.LoginResultCallback;

import java.net.URLDecoder;

import keys.ConfigStrings;
import tgio.rncryptor.RNCryptorNative;

/**
 * 這邊是對應 web 登入的callback 的 code
 */
public abstract class WebSignInCallbackHandler<Result> {

    protected abstract String getResultPrefix();

    protected abstract void onDecrypted(String decryptedRawData, LoginResultCallback<Result> resultCallback);

    /**
     * Only the factory's manager type is accepted and any other kind throws; registering again
     * replaces the previous listener.
     */
    public final void register(@NonNull CallbackManager2 callbackManager, LoginResultCallback<Result> callback) {
        if (callbackManager instanceof ActivityResultCallbackManager) {
            ActivityResultCallbackManager activityRequestCallbackManager = (ActivityResultCallbackManager) callbackManager;
            activityRequestCallbackManager.setCallback(new ActivityResultCallbackManager.ActivityResultListener() {
                @Override
                public boolean onResult(int resultCode, Intent data) {
                    return handleResult(resultCode, data, callback);
                }
            });
        } else {
            throw new IllegalArgumentException("Unexpected CallbackManager, please use the provided Factory.");
        }
    }

    /**
     * Reports every result as handled. An OK result with a null or empty payload, or a result code
     * other than OK or cancel, produces no callback.
     */
    final boolean handleResult(int resultCode, Intent data, LoginResultCallback<Result> resultCallback) {
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                String encryptedResultString = data.getStringExtra("com.oinKey.WebSigInActivity:Result");
                if (!TextUtils.isEmpty(encryptedResultString)) {
                    // String.replace removes every occurrence of the prefix, not only a leading
                    // one.
                    String encryptedWebResult = URLDecoder.decode(encryptedResultString.replace(getResultPrefix(), ""));
                    RNCryptorNative.decryptAsync(encryptedWebResult, ConfigStrings.getKey(), new RNCryptorNative.RNCryptorNativeCallback() {

                        @Override
                        public void done(String data, Exception error) {
                            // Runs once decryption finishes; the error argument is not forwarded,
                            // and onDecrypted receives only the data.
                            onDecrypted(data, resultCallback);
                        }
                    });
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                resultCallback.onCancel();
            }
        } else {
            resultCallback.onCancel();
        }
        return true;
    }
}
