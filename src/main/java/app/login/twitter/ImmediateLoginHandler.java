/*
 * Logs in as a guest, passing the immediate key kept in AccountStore to
 * LoginManager2.loginWithToken as an IMMEDIATELY login. While the guest-warning counter is 0 and
 * this type is not active, login shows the guest reminder instead. logout does nothing.
 */
package app.login.twitter;

import com.zenbevo.oinkey.LoginType;

import app.login.base.LoginPlatform;
import app.login2.LoginManager2;
import state.AccountStore;
import app.login.AccountHelper;

public class ImmediateLoginHandler extends LoginPlatform {

	private void loginWithStoredToken() {
		String immediatelyKey = AccountStore.getInstance().getImmediatelyKey();
		LoginManager2.getInstance().loginWithToken(immediatelyKey, LoginType.IMMEDIATELY);
	}

	@Override
	public LoginType getLoginType() {
		return LoginType.IMMEDIATELY;
	}

	@Override
	public String getToken() {
		return AccountStore.getInstance().getImmediatelyKey();
	}

	@Override
	public void login() {
		if (AccountStore.getInstance().getGuestWarning() == 0 && !AccountHelper.isLoginTypeActive(LoginType.IMMEDIATELY)) {
			LoginManager2.getInstance().showGuestRemind();
			return;
		}
		loginWithStoredToken();
	}

	@Override
	public void logout() {

	}
}
