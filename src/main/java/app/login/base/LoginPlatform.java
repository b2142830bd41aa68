package app.login.base;

import android.content.Intent;

import com.zenbevo.oinkey.LoginType;

import app.login.AccountHelper;

/**
 * Base for each login platform. Subclasses supply the login type, login, logout and token.
 */
public abstract class LoginPlatform {

    public boolean isLoggedIn() {
        return AccountHelper.isLoginTypeActive(getLoginType());
    }

    public abstract LoginType getLoginType();

    public abstract void login();

    public abstract void logout();

    public abstract String getToken();

    /**
     * Does nothing here; platforms that can share override it to share the link.
     */
    public void shareLink(String text, String url) {

    }

    /**
     * Does nothing by default. Only platforms that wait on an activity result override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
