/*
 * Logs in by phone number, using the machine code stored in AccountStore as the PHONE_NUMBER
 * token. With no stored code, login shows the phone-number dialog instead, and logout does
 * nothing.
 */
package app.login.twitter;

import android.text.TextUtils;

import com.zenbevo.oinkey.LoginType;

import app.login.base.LoginPlatform;
import app.login2.LoginManager2;
import state.AccountStore;

public class PhoneLoginHandler extends LoginPlatform {

	@Override
	public LoginType getLoginType() {
		return LoginType.PHONE_NUMBER;
	}

	@Override
	public String getToken() {
		return AccountStore.getInstance().getMachineCode();
	}

	@Override
	public void login() {
		String machineCode = AccountStore.getInstance().getMachineCode();
		if (TextUtils.isEmpty(machineCode)) {
			LoginManager2.getInstance().showPhoneNumberDialog();
		} else {
			LoginManager2.getInstance().loginWithToken(machineCode, LoginType.PHONE_NUMBER);
		}
	}

	@Override
	public void logout() {

	}

}
