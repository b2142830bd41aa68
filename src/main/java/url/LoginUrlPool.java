/*
 * Supplies login service URLs from eight numbered variants of its template and wraps error codes
 * in LoginException.
 */
package url;

import android.content.Context;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.request.PostType;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.request.exceptions.LoginException;

public class LoginUrlPool extends UrlPool<PostType> {

  public LoginUrlPool(Context context) {
    super(context);
  }

  @Override
  int getUrlCount() {
    return 8;
  }

  @Override
  int getTemplateRes() {
    return R.string.TEMP_PATH_OLOGIN;
  }

  /**
   * Uses the same code as the base class, -1, but going through createError makes it a
   * LoginException instead of a plain ApiException.
   */
  @Override
  public ApiException unknownError() {
    return createError(-1);
  }

  @Override
  public ApiException createError(int code) {
    return new LoginException(code);
  }

  @Override
  public String toUrl(PostType postType) {
    return postType.getApi();
  }
}
