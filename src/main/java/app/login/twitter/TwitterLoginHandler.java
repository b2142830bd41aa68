/*
 * Runs Twitter sign-in and hands the resulting token pair to the shared login manager. login only
 * initializes the SDK. The SDK's init callback, onInit, registers this object for results once,
 * then either logs in straight away with a saved token or starts the SDK's login screen. The login
 * screen's result must be routed in through onActivityResult, which passes it to the registered
 * callback manager. onSuccess, onCancel and onError then report the outcome.
 */
package app.login.twitter;

import android.content.Intent;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterSdk;
import com.zenbevo.oinkey.sdks.login.platform.twitter.TwitterToken;
import com.zenbevo.oinkey.sdks.login.results.TwitterResult;

import app.login.ErrorDialog;
import app.login.LogUtils;
import app.login.ResourceUtils;
import app.login.base.LoginPlatform;
import app.login.callback.CallbackManager2;
import app.login.callback.LoginResultCallback;
import app.login2.LoginManager2;
import share.TwitterShareBuilder;
import state.ActivityStack;
import state.OinKeyConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLoginHandler extends LoginPlatform implements TwitterSdk.InitCallback, LoginResultCallback<TwitterResult> {

    /**
     * Created on the first init and kept, so repeated logins reuse one registration; until it
     * exists, activity results are ignored.
     */
    private CallbackManager2 callbackManager;

    @Override
    public void onInit() {
        if (callbackManager == null) {
            callbackManager = CallbackManager2.CallbackManagerFactory.create();
            TwitterSdk.registerCallback(callbackManager, this);
        }
        TwitterToken accessToken = TwitterSdk.getCurrentToken();
        if (accessToken == null) {
            // With no saved token, the interactive login starts on the top activity with the
            // configured channel.
            TwitterSdk.startLoginActivity(ActivityStack.getInstance().getTopActivity(), OinKeyConfig.getInstance().getChannel());
        } else {
            // A saved token skips the login screen; for token abc and secret xyz, the manager
            // receives abc,xyz.
            LoginManager2.getInstance().loginWithToken(accessToken.getToken() + "," + accessToken.getSecretToken(), getLoginType());
        }
    }

    @Override
    public void onError() {
        // A failure is both reported to the login manager as an event and shown to the user as a
        // localized error dialog.
        LoginManager2.getInstance().reportEvent(ResourceUtils.getLocalizedString(R.string.event_login_twitter_sdk_failed));
        ErrorDialog.showError(ActivityStack.getInstance().getTopActivity(), ResourceUtils.getLocalizedString(R.string.thirdPartyLoginError));
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.TWITTER;
    }

    @Override
    public void login() {
        TwitterSdk.init(ActivityStack.getInstance().getTopActivity(), this);
    }

    @Override
    public void logout() {
        // Logging out of an uninitialized SDK is skipped.
        if (TwitterSdk.isInitialized()) {
            TwitterSdk.logout();
        }
    }

    @Override
    public void onCancel() {
        // A cancel is recorded as a user action, not an error, and no dialog is shown.
        LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_leave_sign_in_with_twitter));
    }

    @Override
    public String getToken() {
        // Both fields stay empty unless the SDK is initialized and holds a token, which gives
        // {"token":"","tokenSecret":""}.
        String token = "";
        String secretToken = "";
        if (TwitterSdk.isInitialized()) {
            TwitterToken savedToken = TwitterSdk.getCurrentToken();
            if (savedToken != null) {
                token = savedToken.getToken();
                secretToken = savedToken.getSecretToken();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("tokenSecret", secretToken);
            return jsonObject.toString();
        } catch (JSONException ex) {
            LogUtils.logDebug("createTwitterTokenJson JSON ERROR: " + ex.toString());
            return "";
        }
    }


    @Override
    public void shareLink(String text, String url) {
        new TwitterShareBuilder(ActivityStack.getInstance().getTopActivity()).setText(text).setUrl(url).share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // A result is forwarded only after onInit has created the manager; the handled flag it
            // returns is dropped.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(TwitterResult twitterResult) {
        // Uses the same comma-joined token,secret form as the saved-token path in onInit, unlike
        // the JSON form that getToken returns.
        LoginManager2.getInstance().loginWithToken(twitterResult.getToken() + "," + twitterResult.getSecretToken(), getLoginType());
    }
}
