package loginselect;

import com.zenbevo.oinkey.LoginType;

import view.BaseListener;

/**
 * Listener asked to log in with the chosen login type.
 */
public interface LoginTypeView extends BaseListener {
    void requestLogin(LoginType loginType);
}
