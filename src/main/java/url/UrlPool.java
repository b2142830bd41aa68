/*
 * Decrypts a string resource into a URL template, builds candidate URLs from it and hands them out
 * one at a time in random order. Subclasses fix the resource, the URL count, the error types and
 * how a request key maps to its API string.
 */
package url;

import android.content.Context;

import androidx.annotation.StringRes;

import com.zenbevo.oinkey.core.request.exceptions.ApiException;

import app.login.CipherHelper;
import app.login.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class UrlPool<T> {

  List<String> urlPool;
  String currentUrl;
  String urlTemplate;

  boolean singleUrl = false;

  UrlPool(Context context) {
    // This runs before subclass fields are set, so getTemplateRes and getUrlCount must return
    // constants.
    this.urlTemplate = CipherHelper.decrypt2BlockReturn(context.getString(getTemplateRes()));
    LogUtils.log(urlTemplate);
    this.urlPool = buildUrls();
    pickNextUrl();
  }

  public String getUrlTemplate() {
    return urlTemplate;
  }

  public String getCurrentUrl() {
    return currentUrl;
  }

  /**
   * Draws without replacement. With a count of 2, the constructor takes one URL, the next call
   * takes the other, and the call after that finds the pool empty and rebuilds both. Math.random()
   * stays below 1, so the index always falls inside the list.
   */
  public void pickNextUrl() {
    if (urlPool.size() == 0) {
      urlPool = buildUrls();
    }
    int index = (int) (Math.random() * urlPool.size());
    currentUrl = urlPool.remove(index);
  }

  /**
   * With a count of 8, the template is formatted with "1" through "8" as its argument, giving
   * eight URLs; a count of 0, or singleUrl set, gives the template alone.
   */
  List<String> buildUrls() {
    List<String> urlList = new ArrayList<>();
    if (singleUrl || getUrlCount() == 0) {
      urlList.add(urlTemplate);
    } else {
      for (int i = 1; i <= getUrlCount(); i++) {
        String url = String.format(urlTemplate, String.valueOf(i));
        urlList.add(url);
      }
    }
    return urlList;
  }

  public ApiException unknownError() {
    return new ApiException(-1);
  }

  public ApiException expiredError() {
    return new ApiException(-4);
  }

  public ApiException createError(int code) {
    return new ApiException(code);
  }

  abstract int getUrlCount();

  @StringRes
  abstract int getTemplateRes();

  public abstract String toUrl(T t);
}
