/*
 * Holds the signed-in session state for the process in one lazily created instance: the fetched
 * account list, device result, current account, login type and mode, and three raw time values.
 * These stay in memory until reset or resetTimes clears them. Other settings, such as the saved
 * login, privacy consent, machine code and keys, are read and written straight through
 * PrefsManager on each call, so they outlive the in-memory fields. Profiles arrive separately and
 * are attached by mid onto matching account entries.
 */
package state;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.core.enums.model.LoginMode;
import com.zenbevo.oinkey.core.serializables.AccountData;
import com.zenbevo.oinkey.core.serializables.AccountsResult;
import com.zenbevo.oinkey.core.serializables.DeviceResult;
import com.zenbevo.oinkey.core.serializables.ProfileResult;

import app.login.InternalFileStore;
import app.login.TimeUtils;
import app.login.avatar.FacebookPictureLoader;
import app.login.avatar.GooglePictureLoader;
import app.login.avatar.PathCallback;
import app.login.avatar.PictureLoader;
import app.login.avatar.ProfilePictureLoader;
import app.login.avatar.TwitterPictureLoader;
import prefs.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AccountStore {

  private static volatile AccountStore instance = null;

  private AccountStore() {
  }

  /**
   * Double-checked locking on the volatile field means the instance is created at most once, even
   * when threads race on the first call.
   */
  public static AccountStore getInstance() {
    if (instance == null) {
      synchronized (AccountStore.class) {
        if (instance == null)
          instance = new AccountStore();
      }
    }
    return instance;
  }

  private AccountsResult accountsResult = null;
  private DeviceResult deviceResult = null;
  private AccountData currentAccount;
  private LoginType loginType = LoginType.NONE;
  private LoginMode loginMode = LoginMode.NORMAL;
  private long networkTime;
  private long localTime;
  private long syncTime;


  /**
   * Sorts the incoming list in place, newest login first, so getAccounts, getAccountMids and
   * findAccount all see that order. A result with a null list is stored unsorted, and the readers
   * then treat it as empty.
   */
  public void setAccountsResult(@NonNull AccountsResult accountsResult) {
    this.accountsResult = accountsResult;

    if (accountsResult.arrAccountData != null) {
      sortByLoginTime(accountsResult.arrAccountData);
    }
  }

  public void setCurrentAccount(AccountData currentAccount) {
    this.currentAccount = currentAccount;
  }

  public void setLocalTime(long localTime) {
    this.localTime = localTime;
  }

  public void setPrivacyVersion(long version) {
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("PrivacyVersion", version);
  }

  public void setSyncTime(long syncTime) {
    this.syncTime = syncTime;
  }

  public List<String> getAccountMids() {
    List<String> mids = new ArrayList<>();
    if (this.accountsResult != null && accountsResult.arrAccountData != null) {
      for (AccountData data : accountsResult.arrAccountData) {
        mids.add(data.mid);
      }
    }
    return mids;
  }

  public String getAppleSignIn() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("KEY_SIGN_IN_APPLE", "");
  }

  public String getLoginMid() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("KEY_LOGIN_MID", "");
  }

  /**
   * Falls back to LoginType.NONE's value when saveLogin has never run or clearLoginInfo has
   * removed the entry.
   */
  public int getSavedLoginType() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("KEY_LOGIN_TYPE", LoginType.NONE.getValue());
  }

  /**
   * Returns the stored value passed through TimeUtils.secondsUntil rather than the raw number
   * given to setNetworkTime; getLocalTime and getSyncTime work the same way.
   */
  public long getNetworkTime() {
    return TimeUtils.secondsUntil(networkTime);
  }

  public DeviceResult getDeviceResult() {
    return deviceResult;
  }

  /**
   * Returns 0 when setGuestWarning has never stored a timestamp.
   */
  public long getGuestWarning() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("KEY_LOGIN_GUEST_WARRING", 0L);
  }

  /**
   * Moves a key found in the internal file into preferences and then blanks the file, so later
   * calls fall back to the preferences copy. The preferences write comes before the file is
   * cleared so the key is stored first. Returns "" when neither place holds a key.
   */
  public String getImmediatelyKey() {
    String immediatelyKey = InternalFileStore.readInternalFile("ImmediatelyKey");
    if(!TextUtils.isEmpty(immediatelyKey)){
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("ImmediatelyKey", immediatelyKey);
      InternalFileStore.writeInternalFile("ImmediatelyKey","");
      return immediatelyKey;
    }else {
      return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("ImmediatelyKey", "");
    }
  }

  public String getMachineCode() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("IoMachineCode", "");
  }

  public AccountData getCurrentAccount() {
    return currentAccount;
  }

  public LoginMode getLoginMode() {
    return loginMode;
  }

  public long getLocalTime() {
    return TimeUtils.secondsUntil(localTime);
  }

  public String getCurrentMid() {
    return currentAccount == null ? null : currentAccount.mid;
  }

  public long getPrivacyVersion() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("PrivacyVersion", 0L);
  }

  public LoginType getLoginType() {
    return loginType;
  }

  public long getSyncTime() {
    return TimeUtils.secondsUntil(syncTime);
  }

  public boolean isPrivacyAgreed() {
    return PrefsManager.getPrefs(Oinkey.getApplicationContext()).get("AGREE_PRIVACY", false);
  }

  public boolean hasAccount() {
    return currentAccount != null;
  }

  public void setGuestWarning(long timestamp) {
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("KEY_LOGIN_GUEST_WARRING", timestamp);
  }

  /**
   * A null or empty key removes the entry instead of storing it, so getImmediatelyKey falls back
   * to its "" default; setMachineCode and setAppleSignIn follow the same rule.
   */
  public void setImmediatelyKey(String key) {
    if (TextUtils.isEmpty(key)) {
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).remove("ImmediatelyKey");
    } else {
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("ImmediatelyKey", key);
    }
  }

  public void setMachineCode(String machineCode) {
    if (TextUtils.isEmpty(machineCode)) {
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).remove("IoMachineCode");
    } else {
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("IoMachineCode", machineCode);
    }
  }


  /**
   * Returns the stored list object itself, so changes a caller makes land in the store. When no
   * list is held, it returns a new empty list on each call, and that list is not connected to the
   * store.
   */
  public List<AccountData> getAccounts() {
    if (accountsResult != null && accountsResult.arrAccountData != null) {
      return accountsResult.arrAccountData;
    }
    return new ArrayList<>();
  }

  public void setAppleSignIn(String account) {
    if (TextUtils.isEmpty(account)) {
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).remove("KEY_SIGN_IN_APPLE");
    } else {
      PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("KEY_SIGN_IN_APPLE", account);
    }
  }

  public void setDeviceResult(DeviceResult deviceResult) {
    this.deviceResult = deviceResult;
  }

  /**
   * For each stored account, the first profile with an equal mid is attached. Accounts without a
   * match keep whatever profile they had, and profiles that match no account are ignored. Does
   * nothing before setAccountsResult has supplied a list.
   */
  public void attachProfiles(List<ProfileResult> profileResults) {
    if (accountsResult == null || accountsResult.arrAccountData == null) {
      return;
    }
    for (AccountData data : accountsResult.arrAccountData) {
      for (ProfileResult profileResult : profileResults) {
        if (data.mid.equals(profileResult.getMid())) {
          data.profile = profileResult;
          break;
        }
      }
    }
  }

  /**
   * Clears only the in-memory session; the three time values and everything in preferences, such
   * as the saved login and privacy consent, are left as they were.
   */
  public void reset() {
    accountsResult = null;
    deviceResult = null;
    currentAccount = null;
    loginType = LoginType.NONE;
    loginMode = LoginMode.NORMAL;
  }

  public void resetTimes() {
    syncTime = 0;
    networkTime = 0;
    localTime = 0;
  }

  public void attachProfile(ProfileResult profileResult) {
    if (accountsResult == null || accountsResult.arrAccountData == null) {
      return;
    }
    for (AccountData data : accountsResult.arrAccountData) {
      if (data.mid.equals(profileResult.getMid())) {
        data.profile = profileResult;
        break;
      }
    }
  }

  /**
   * Unlike attachProfile, this touches only currentAccount, which may be a different object from
   * the list entry with the same mid.
   */
  public void attachCurrentProfile(ProfileResult profileResult) {
    if (currentAccount != null && currentAccount.mid.equals(profileResult.getMid())) {
      currentAccount.profile = profileResult;
    }
  }

  /**
   * Orders by loginTime descending by comparing right before left; for example loginTimes 100,
   * 300, 200 become 300, 200, 100. Wrapping in Date gives back the same long values, so the
   * comparison is on the raw numbers.
   */
  private void sortByLoginTime(List<AccountData> accounts) {
    Collections.sort(accounts, new Comparator<AccountData>() {
      @Override
      public int compare(AccountData left, AccountData right) {

        final Date firstDate = new Date(left.loginTime);
        final Date secondDate = new Date(right.loginTime);

        return Long.compare(secondDate.getTime(), firstDate.getTime());
      }
    });
  }

  public void setLoginMode(LoginMode mode) {
    this.loginMode = mode;
  }

  /**
   * Removes the pair written by saveLogin; afterwards getLoginMid returns "" and getSavedLoginType
   * returns LoginType.NONE's value.
   */
  public void clearLoginInfo() {
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).remove("KEY_LOGIN_MID");
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).remove("KEY_LOGIN_TYPE");
  }

  public void setNetworkTime(long time) {
    this.networkTime = time;
  }

  public void setLoginType(LoginType loginType) {
    this.loginType = loginType;
  }

  public void saveLogin(String mid, int logintype) {
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("KEY_LOGIN_MID", mid);
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("KEY_LOGIN_TYPE", logintype);
  }

  public void setPrivacyAgreed(boolean agreed) {
    PrefsManager.getPrefs(Oinkey.getApplicationContext()).put("AGREE_PRIVACY", agreed);
  }

  /**
   * Replaces currentAccount when its mid matches, then puts the new object in place of the list
   * entry with the same mid, at the same position. The list is not re-sorted, so a changed
   * loginTime does not move the entry.
   */
  public void updateAccount(final AccountData accountData) {
    if (currentAccount != null && currentAccount.mid.equals(accountData.mid)) {
      currentAccount = accountData;
    }
    if (this.accountsResult == null
            || this.accountsResult.arrAccountData == null) {
      return;
    }
    // For example, with entries A, B, C and an update for B's mid, idx is 1, B is removed and the
    // new object is inserted at 1, giving A, B', C. The loop breaks right after the insert because
    // the list was changed outside the iterator, which must not be advanced again.
    Iterator<AccountData> iterator = accountsResult.arrAccountData.iterator();
    while (iterator.hasNext()) {
      AccountData item = iterator.next();
      int idx = accountsResult.arrAccountData.indexOf(item);
      if (item.mid.equals(accountData.mid)) {
        iterator.remove();
        accountsResult.arrAccountData.add(idx, accountData);
        break;
      }
    }
  }

  /**
   * Picks a loader from the account's own login type: Google, Twitter and Facebook accounts get
   * their platform loaders, and every other type, including NONE, uses ProfilePictureLoader. The
   * callback goes to the loader's constructor, and the load then starts with the same account.
   */
  public void loadPicture(@NonNull final AccountData accountData, @NonNull PathCallback callback) {
    PictureLoader pictureLoader;
    final LoginType loginType = accountData.getLoginType();
    switch (loginType) {
      case GOOGLE:
        pictureLoader = new GooglePictureLoader(callback);
        break;
      case TWITTER:
        pictureLoader = new TwitterPictureLoader(callback);
        break;
      case FACEBOOK:
        pictureLoader = new FacebookPictureLoader(callback);
        break;
      default:
        pictureLoader = new ProfilePictureLoader(callback);
        break;
    }
    pictureLoader.loadPicture(accountData);
  }

  /**
   * A null or empty mid never matches, and entries with an empty mid are skipped. When several
   * entries share a mid, the first in list order wins.
   */
  public AccountData findAccount(String mid) {
    if (accountsResult != null && accountsResult.arrAccountData != null) {
      for (AccountData accountData : accountsResult.arrAccountData) {
        if (!TextUtils.isEmpty(mid)
                && !TextUtils.isEmpty(accountData.mid)
                && accountData.mid.equals(mid)) {
          return accountData;
        }
      }
    }
    return null;
  }

  public void revokePrivacy() {
    this.setPrivacyAgreed(false);
  }
}
