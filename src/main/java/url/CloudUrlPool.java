/*
 * Supplies cloud service URLs from two numbered variants of its template and turns error codes
 * into CloudException.
 */
package url;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.request.CloudType;
import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.request.exceptions.CloudException;

public class CloudUrlPool extends UrlPool<CloudType> {

  public CloudUrlPool(@NonNull Context context) {
    super(context);
  }

  @Override
  int getUrlCount() {
    return 2;
  }

  @Override
  int getTemplateRes() {
    return R.string.TEMP_PATH_OCLOUD;
  }

  /**
   * Going through createError makes even the fallback error a CloudException, with code 5;
   * expiredError is not overridden and still gives a plain ApiException.
   */
  @Override
  public ApiException unknownError() {
    return createError(5);
  }

  @Override
  public ApiException createError(int code) {
    return new CloudException(code);
  }

  @Override
  public String toUrl(CloudType cloudType) {
    return cloudType.getApi();
  }
}
