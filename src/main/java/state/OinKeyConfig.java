/*
 * Holds SDK-wide settings in one lazily created instance: app id, channel, region, language, debug
 * and test flags, login type, phone codes, platform data, selected ids and the message subscriber.
 * These live only in memory and keep their field defaults until a setter runs. App name and icon
 * are read from the application context on each call. isSingleAccountMode also depends on
 * AccountStore's current account list.
 */
package state;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.OinKeyLanguage;
import com.zenbevo.oinkey.OinKeySubscribe;
import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.core.serializables.PhoneCodeData;
import com.zenbevo.oinkey.core.serializables.PlatForm;
import com.zenbevo.oinkey.core.serializables.PlatformResult;

import java.util.List;

public class OinKeyConfig {

  private static volatile OinKeyConfig instance = null;

  private OinKeyConfig() {
  }

  public static synchronized OinKeyConfig getInstance() {
    if (instance == null) {
      synchronized (OinKeyConfig.class) {
        if (instance == null)
          instance = new OinKeyConfig();
      }
    }
    return instance;
  }

  private String appId = "";
  private LoginType loginType;
  private boolean debug = false;
  private boolean singleAccountMode = false;
  private boolean test = false;
  private PlatformResult platformResult;
  private int language = OinKeyLanguage.ENGLISH.getValue();
  private List<PhoneCodeData> phoneCodes = null;
  private OinKeySubscribe subscriber;
  private int[] selectedIds;
  private String channel = "1";
  private String region = "";

  public void setChannel(String channel) {
    this.channel = channel;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setTest(boolean test) {
    this.test = test;
  }

  public String getChannel() {
    return channel;
  }

  public String getRegion() {
    return region;
  }

  public int getLanguage() {
    return language;
  }

  public int[] getSelectedIds() {
    return selectedIds;
  }

  public String getAppId() {
    return appId;
  }

  public LoginType getLoginType() {
    return loginType;
  }

  public boolean isDebug() {
    return debug;
  }

  /**
   * True only when the mode is switched on and AccountStore holds exactly one account; with zero
   * or two accounts it returns false even when the mode is enabled.
   */
  public boolean isSingleAccountMode() {
    return singleAccountMode && AccountStore.getInstance().getAccounts().size() == 1;
  }

  public boolean isPlatformUnset() {
    return platformResult == null;
  }

  public boolean isTest() {
    return test;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public void setSingleAccountMode(boolean singleAccountMode) {
    this.singleAccountMode = singleAccountMode;
  }

  public void setLanguage(int language) {
    this.language = language;
  }

  /**
   * Stores the LoginType that LoginType.getLoginType maps the code to, not the raw number.
   */
  public void setLoginTypeCode(int code) {
    this.loginType = LoginType.getLoginType(code);
  }

  public void setPhoneCodes(List<PhoneCodeData> phoneCodes) {
    this.phoneCodes = phoneCodes;
  }

  /**
   * Reports a change when the stored language is -1 or differs from code. For example, stored 1
   * with code 4 gives true, and stored 4 with code 4 gives false.
   */
  public boolean isLanguageChanged(int code) {
    return getLanguage() == -1 || getLanguage() != code;
  }

  public List<PhoneCodeData> getPhoneCodes() {
    return phoneCodes;
  }

  /**
   * Only language values 1, 2 and 4 have their own codes; any other value returns "en".
   */
  public String getLanguageCode() {
    switch (language) {
      case 1:
        return "zh";
      case 2:
        return "cn";
      case 4:
        return "jp";
      default:
        return "en";
    }
  }

  public void setPlatformResult(PlatformResult platformResult) {
    this.platformResult = platformResult;
  }

  /**
   * Returns an empty string when no application context is available; getAppIcon returns null in
   * the same case.
   */
  public String getAppName() {
    Context context = Oinkey.getApplicationContext();
    return context != null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : "";
  }

  /**
   * Returns null until setPlatformResult has supplied data, which isPlatformUnset reports.
   */
  public PlatForm getPlatform(int platformId) {
    return platformResult != null ? platformResult.getPlatForm(platformId) : null;
  }

  /**
   * Null or empty arrays are ignored, so the previous selection stays, and getSelectedIds can
   * still return null if no selection was ever set.
   */
  public void setSelectedIds(int[] ids) {
    if (ids != null && ids.length != 0) {
      selectedIds = ids;
    }
  }

  public Drawable getAppIcon() {
    Context context = Oinkey.getApplicationContext();
    return context != null ? context.getApplicationInfo().loadIcon(context.getPackageManager()) : null;
  }

  public String getSdkVersion() {
    return "4.0.12";
  }

  public void setSubscriber(OinKeySubscribe subscriber) {
    this.subscriber = subscriber;
  }

  /**
   * When no subscriber has been set, the event is dropped without notice.
   */
  public void dispatchMessage(String event, String message) {
    if (subscriber != null) {
      subscriber.onMessage(event, message);
    }
  }

  // Has no effect.
  public void setFlag(boolean enabled) {
  }

}
