/*
 * Receives decrypted sign-in results for the Twitter login flow. The data is parsed with Gson into
 * a TwitterResult. On success the token pair is stored in TwitterSession before the callback
 * fires; a "user cancel" message becomes onCancel and anything else becomes onError.
 * launchSignInActivity starts the WebView activity with the game number, and the result returns
 * through the web sign-in handler base class.
 */
package com.zenbevo.oinkey.sdks.login.platform.twitter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zenbevo.oinkey.sdks.login.results.TwitterResult;

import app.login.callback.LoginResultCallback;
import app.login.LogUtils;
import app.login.web.WebSignInCallbackHandler;

/**
 * Login manager for Twitter platform.
 */
class TwitterLoginManager extends WebSignInCallbackHandler<TwitterResult> {

    /**
     * Created lazily by getInstance and shared by every TwitterSdk call that registers or launches
     * a login.
     */
    private static volatile TwitterLoginManager instance;
    private Gson gson = new Gson();

    /**
     * Singleton instance
     *
     * @return TwitterLoginManager
     */
    static synchronized TwitterLoginManager getInstance() {
        if (instance == null) {
            synchronized (TwitterLoginManager.class) {
                if (instance == null) {
                    instance = new TwitterLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same login page URL that TwitterSignInActivity uses as its success marker, so
     * both sides agree on which URL carries result data.
     */
    @Override
    protected String getResultPrefix() {
        return TwitterUrls.loginPageUrl;
    }

    @Override
    protected void onDecrypted(String data, LoginResultCallback<TwitterResult> resultCallback) {
        // TextUtils.isEmpty is true for null as well as "", so no data means no callback is
        // invoked at all.
        if (!TextUtils.isEmpty(data)) {
            TwitterResult twitterResult = null;
            String errorMsg = "";

            try {
                if (!TextUtils.isEmpty(data)) {
                    twitterResult = gson.fromJson(data, TwitterResult.class);
                    errorMsg = twitterResult.getErrorMessage();
                }
            } catch (Exception err) {
                resultCallback.onError();
                LogUtils.logDebug(err.getMessage());
                return;
            }

            // Tokens are saved before onSuccess, so a caller reading TwitterSdk.getCurrentToken
            // inside the callback already sees the new pair.
            if (twitterResult != null && twitterResult.isSuccess()) {
                TwitterSession.getInstance().saveTokens(twitterResult.getToken(), twitterResult.getSecretToken());
                resultCallback.onSuccess(twitterResult);
            } else if ("user cancel".equals(errorMsg)) {
                resultCallback.onCancel();
            } else {
                resultCallback.onError();
            }
        }
    }

    /**
     * Launch custom activity to log in twitter page with game number
     *
     * @param activity Activity
     * @param gameNo   Game number for login
     */
    public final void launchSignInActivity(@NonNull Activity activity, @NonNull String gameNo) {
        // The game number travels as the "gameNo" extra, which TwitterSignInActivity appends to
        // its start URL; 1999 is the request code for startActivityForResult.
        Intent intent = new Intent(activity, TwitterSignInActivity.class);
        intent.putExtra("gameNo", gameNo);
        activity.startActivityForResult(intent, 1999);
    }
}
