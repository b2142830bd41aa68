/*
 * Caches one login handler per supported login type and logs handlers out in bulk. getHandler
 * creates each handler on first request and returns the same object afterwards. logoutExcept finds
 * the handler fields by reflection instead of naming them, so a new handler field of the same kind
 * is covered automatically.
 */
package state;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.LoginType;

import app.login.LogUtils;
import app.login.base.LoginPlatform;
import app.login.twitter.AppleLoginHandler;
import app.login.twitter.FacebookLoginHandler;
import app.login.twitter.GoogleLoginHandler;
import app.login.twitter.ImmediateLoginHandler;
import app.login.twitter.PhoneLoginHandler;
import app.login.twitter.TwitterLoginHandler;

import java.lang.reflect.Field;

public class LoginPlatformRegistry {

  private static volatile LoginPlatformRegistry instance;

  private FacebookLoginHandler facebookHandler = null;
  private GoogleLoginHandler googleHandler = null;
  private TwitterLoginHandler twitterHandler = null;
  private PhoneLoginHandler phoneHandler = null;
  private ImmediateLoginHandler immediateHandler = null;
  private AppleLoginHandler appleHandler = null;

  private LoginPlatformRegistry() {

  }

  public static synchronized LoginPlatformRegistry getInstance() {
    if (instance == null) {
      synchronized (LoginPlatformRegistry.class) {
        if (instance == null)
          instance = new LoginPlatformRegistry();
      }
    }
    return instance;
  }

  /**
   * Matches only fields whose declared type extends LoginPlatform directly, which leaves out the
   * static instance field. A handler not yet created gets a throwaway instance from its
   * no-argument constructor; it is logged out but not stored. A failure to read or create a
   * handler is logged, and that field is skipped. Handlers whose getLoginType equals the argument
   * are left signed in.
   */
  public void logoutExcept(@NonNull LoginType loginType) {
    Field[] fields = LoginPlatformRegistry.class.getDeclaredFields();
    for (Field field : fields) {
      field.setAccessible(true);

      if (LoginPlatform.class.equals(field.getType().getSuperclass())) {
        LoginPlatform loginPlatform = null;
        try {
          loginPlatform = (LoginPlatform) field.get(this);

          if (loginPlatform == null) {
            loginPlatform = (LoginPlatform) field.getType().newInstance();
          }
        } catch (Exception e) {
          LogUtils.logDebug(e.getMessage());
        }

        if (loginPlatform != null && loginPlatform.getLoginType() != loginType) {
          loginPlatform.logout();
        }
      }
    }
  }

  /**
   * Types without a case here, such as NONE, return null, so callers must check the result.
   */
  public LoginPlatform getHandler(LoginType type) {
    switch (type) {
      case FACEBOOK:
        if (facebookHandler == null) {
          facebookHandler = new FacebookLoginHandler();
        }
        return facebookHandler;
      case GOOGLE:
        if (googleHandler == null) {
          googleHandler = new GoogleLoginHandler();
        }
        return googleHandler;
      case TWITTER:
        if (twitterHandler == null) {
          twitterHandler = new TwitterLoginHandler();
        }
        return twitterHandler;
      case PHONE_NUMBER:
        if (phoneHandler == null) {
          phoneHandler = new PhoneLoginHandler();
        }
        return phoneHandler;
      case IMMEDIATELY:
        if (immediateHandler == null) {
          immediateHandler = new ImmediateLoginHandler();
        }
        return immediateHandler;
      case APPLE:
        if (appleHandler == null) {
          appleHandler = new AppleLoginHandler();
        }
        return appleHandler;
    }
    return null;
  }

  /**
   * Passing NONE spares a handler only if its getLoginType reports NONE.
   */
  public void logout() {
    logoutExcept(LoginType.NONE);
  }

}
