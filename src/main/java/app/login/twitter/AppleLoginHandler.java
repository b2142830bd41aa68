/*
 * Logs in through the AppleSdk wrapper: login starts AppleSdk.init, and onInitialized either
 * reuses the sign-in value kept in AccountStore or opens the SDK login on the top activity. The
 * SDK reports back through onSuccess, onCancel or onError via the shared resultRouter, which only
 * hears results that onActivityResult forwards to it. A successful result's id goes to
 * LoginManager2.loginWithToken as an APPLE token. logout only clears the stored value, so the next
 * login goes through the SDK screen again.
 */
package app.login.twitter;

import android.content.Intent;
import android.text.TextUtils;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.sdks.login.platform.apple.AppleSdk;
import com.zenbevo.oinkey.sdks.login.results.AppleResult;

import app.login.base.LoginPlatform;
import app.login.callback.CallbackManager2;
import app.login.callback.LoginResultCallback;
import app.login2.LoginManager2;
import state.AccountStore;
import state.ActivityStack;
import state.OinKeyConfig;
import app.login.ErrorDialog;
import app.login.ResourceUtils;

public class AppleLoginHandler extends LoginPlatform implements AppleSdk.InitCallback, LoginResultCallback<AppleResult> {

	/**
	 * Static, so it is created and registered with registerCallback only once, by the first
	 * instance that initializes.
	 */
	private static CallbackManager2 resultRouter;

	@Override
	public void onInitialized() {
		if(resultRouter == null)
		{
			resultRouter = CallbackManager2.CallbackManagerFactory.create();
			AppleSdk.registerCallback(resultRouter, this);
		}
		// An empty stored value opens the SDK login UI. Otherwise the stored value goes straight
		// to loginWithToken and no UI is shown.
		if (TextUtils.isEmpty(AccountStore.getInstance().getAppleSignIn())) {
			AppleSdk.login(ActivityStack.getInstance().getTopActivity(), OinKeyConfig.getInstance().getChannel());
		} else {
			LoginManager2.getInstance().loginWithToken(AccountStore.getInstance().getAppleSignIn(), LoginType.APPLE);
		}
	}

	@Override
	public void onError() {
		ErrorDialog.showError(ActivityStack.getInstance().getTopActivity(),
		                      ResourceUtils.getLocalizedString(R.string.thirdPartyLoginError));
		LoginManager2.getInstance().reportEvent(ResourceUtils.getLocalizedString(R.string.event_login_apple_sdk_failed));
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.APPLE;
	}

	@Override
	public String getToken() {
		return AccountStore.getInstance().getAppleSignIn();
	}

	@Override
	public void login() {
		AppleSdk.init(ActivityStack.getInstance().getTopActivity(), this);
	}

	@Override
	public void logout() {
		// With the value cleared, the next onInitialized takes the SDK login branch.
		AccountStore.getInstance().setAppleSignIn(null);
	}


	@Override
	public void onCancel() {
		LoginManager2.getInstance().reportAction(ResourceUtils.getLocalizedString(R.string.action_btn_leave_sign_in_with_apple));
	}

	@Override
	public void onSuccess(AppleResult result) {
		LoginManager2.getInstance().loginWithToken(result.getId(), LoginType.APPLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultRouter stays null until the first onInitialized, so results arriving before then
		// reach only the superclass.
		if(resultRouter!=null){
			resultRouter.onActivityResult(requestCode, resultCode, data);
		}
	}

}
