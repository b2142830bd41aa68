/*
 * Logs in with the Facebook SDK and hands the access token to LoginManager2.loginWithToken as a
 * FACEBOOK login. login reuses a current token when one is usable; otherwise it opens the SDK's
 * dialog login asking for public_profile and email. The SDK answers through onSuccess, onCancel or
 * onError once onActivityResult forwards the login request code to this instance's
 * callbackManager. login and logout do nothing until the SDK is initialized, and shareLink posts a
 * link through the SDK share dialog.
 */
package app.login.twitter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;

import app.login.base.LoginPlatform;
import app.login2.LoginManager2;
import state.ActivityStack;
import app.login.LogUtils;
import app.login.ResourceUtils;

import java.util.Arrays;

public class FacebookLoginHandler extends LoginPlatform implements FacebookCallback<LoginResult> {

	private CallbackManager callbackManager = CallbackManager.Factory.create();

	/**
	 * Collapses every unusable case (no token, expired, empty) into "", so callers only test for
	 * emptiness. For example, an expired token yields "", and login then opens the dialog.
	 */
	private String getAccessToken() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token == null || token.isExpired() || TextUtils.isEmpty(token.getToken()) ? "" : token.getToken();
	}

	@Override
	public void shareLink(String text, String url) {
		// The text becomes the share quote and the url the shared link.
		ShareLinkContent content = new ShareLinkContent.Builder().setQuote(text).setContentUrl(Uri.parse(url)).build();
		ShareDialog shareDialog = new ShareDialog(ActivityStack.getInstance().getTopActivity());
		shareDialog.show(content);
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.FACEBOOK;
	}

	@Override
	public String getToken() {
		return getAccessToken();
	}

	@Override
	public boolean isLoggedIn() {
		String accessToken = getAccessToken();
		// Needs both the base login state and a usable SDK token, so a stored login whose token
		// has expired counts as logged out.
		return super.isLoggedIn() && !TextUtils.isEmpty(accessToken);
	}

	@Override
	public void login() {
		if (!FacebookSdk.isInitialized()) {
			return;
		}

		String accessToken = getAccessToken();
		if (!TextUtils.isEmpty(accessToken)) {
			LoginManager2.getInstance().loginWithToken(accessToken, getLoginType());
		} else {
			LoginManager.getInstance().setLoginBehavior(LoginBehavior.DIALOG_ONLY);
			// Registered on the same callbackManager at every login, which receives the result
			// through onActivityResult.
			LoginManager.getInstance().registerCallback(callbackManager, this);
			LoginManager.getInstance().logInWithReadPermissions(ActivityStack.getInstance().getTopActivity(),
			                                                    Arrays.asList("public_profile", "email"));
		}
	}

	@Override
	public void logout() {
		if (!FacebookSdk.isInitialized()) {
			return;
		}
		LoginManager.getInstance().logOut();
	}

	@Override
	public void onCancel() {
		LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_leave_sign_in_with_facebook));
	}

	@Override
	public void onError(FacebookException exception) {
		// Logging the SDK out clears its current token, so getAccessToken returns "" and the next
		// login opens the dialog instead of reusing it.
		if (FacebookSdk.isInitialized()) {
			LoginManager.getInstance().logOut();
		}
		LoginManager2.getInstance().showToast(exception.toString());
		LoginManager2.getInstance().reportEvent(ResourceUtils.getLocalizedString(R.string.event_login_facebook_sdk_failed));
		LogUtils.logDebug("Facebook Login Error " + exception);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying the SDK login request code are passed to callbackManager; any
		// other request code is ignored here.
		if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		LoginManager2.getInstance().loginWithToken(loginResult.getAccessToken().getToken(), getLoginType());
	}
}
