package loginselect;

import com.zenbevo.oinkey.LoginType;

import view.BaseListener;

/**
 * Listener told which login type to present to the user.
 */
public interface LoginTypeView extends BaseListener {
    void showLoginType(LoginType loginType);
}
