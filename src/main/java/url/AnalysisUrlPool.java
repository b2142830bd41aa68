/*
 * Supplies the analysis service address: a URL count of 0 makes the pool hold just the decrypted
 * template, and toUrl returns each WebServiceType's API string.
 */
package url;

import android.content.Context;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.enums.request.WebServiceType;

public class AnalysisUrlPool extends UrlPool<WebServiceType> {

  public AnalysisUrlPool(Context context) {
    super(context);
  }

  @Override
  int getUrlCount() {
    return 0;
  }

  @Override
  int getTemplateRes() {
    return R.string.TEMP_PATH_ANALYSIS;
  }

  @Override
  public String toUrl(WebServiceType webServiceType) {
    return webServiceType.getApi();
  }
}
