/*
 * Supplies the web service address: a URL count of 0 keeps the decrypted template as the only URL,
 * and toUrl returns each WebServiceType's API string.
 */
package url;

import android.content.Context;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.request.WebServiceType;

public class WebUrlPool extends UrlPool<WebServiceType> {

  public WebUrlPool(Context context) {
    super(context);
  }

  @Override
  int getUrlCount() {
    return 0;
  }

  @Override
  int getTemplateRes() {
    return R.string.TEMP_PATH_WEB;
  }

  @Override
  public String toUrl(WebServiceType webServiceType) {
    return webServiceType.getApi();
  }
}
