/*
 * Implements the SDK's public operations on top of the AccountStore, OinKeyConfig and SessionValue
 * singletons and LoginManager2. Most methods that talk to the network or open screens first call
 * SdkChecks.requireSdkInitialized. Setters write to OinKeyConfig without that check, so they can
 * run before initialize. The screens are started from the top activity in ActivityStack, and
 * nothing opens when that activity is null.
 */
package com.zenbevo.oinkey;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.design.pages.views.accountinfopage.AccountInfoActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import state.AccountStore;
import state.ActivityStack;
import state.OinKeyConfig;
import state.SessionValue;

import app.login.LogUtils;
import app.login.ReportSender;
import app.login.SdkChecks;

import app.login2.LoginManager2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Package-private, so it is only reached through the static facade in Oinkey.
 */
class OinKeyManager {


    /**
     * Returns false and logs a hint when no account is stored. The settings screens use it to
     * return silently instead of failing.
     */
    private boolean checkLogin() {
        if (!AccountStore.getInstance().hasAccount()) {
            LogUtils.logDebug("If you want to make it run successful," + "call this method after login");
            return false;
        }
        return true;
    }

    private boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Installs the crash handler below for every thread in the process, replacing any handler
     * already set, then records the activity as the current one.
     */
    public void initialize(Activity activity) {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        ActivityStack.getInstance().setCurrentActivity(activity);
        LogUtils.logDebug("initial");
    }


    /**
     * Unlike the other network calls, this one does nothing, silently, if the SDK is not
     * initialized, rather than going through SdkChecks.
     */
    public void getServiceUrl(@NonNull String serverName) {
        if (Oinkey.isSdkInitialized()) {
            LoginManager2.getInstance().fetchServiceUrl(serverName);
        }
    }

    public void setGameId(String gameId) {
        OinKeyConfig.getInstance().setChannel(gameId);
    }

    /**
     * Stores the guest account's id, the key the guest login sends.
     */
    public void setGuestId(String guestId) {
        AccountStore.getInstance().setImmediatelyKey(guestId);
    }

    /**
     * Stores the requested login type before the privacy check and UUID generation run. Nothing
     * here starts an activity directly.
     */
    public void showPanel(int loginTypeCode) {
        SdkChecks.requireSdkInitialized();
        SdkChecks.requirePlatforms();
        OinKeyConfig.getInstance().setLoginTypeCode(loginTypeCode);
        LoginManager2.getInstance().checkPrivacyVersion();
        LoginManager2.getInstance().generateUuid();

    }

    public void updateAvatar(String url) {
        SdkChecks.requireSdkInitialized();
        LoginManager2.getInstance().uploadAvatar(getMid(), url, "g");
    }

    public void updateName(String name) {
        SdkChecks.requireSdkInitialized();
        LoginManager2.getInstance().uploadNickname(getMid(), name, "g");
    }

    public String getMid() {
        return AccountStore.getInstance().getCurrentMid();
    }

    /**
     * Reads the same debug flag that setAutoLogin writes, so the two form a getter/setter pair.
     */
    public boolean isAutoLogin() {
        return OinKeyConfig.getInstance().isDebug();
    }

    public boolean isLogin() {
        return AccountStore.getInstance().hasAccount();
    }

    /**
     * Converts the stored LoginType back to its code. For example, GOOGLE gives 6 and NONE gives
     * -1.
     */
    public int getLoginPlatformType() {
        return AccountStore.getInstance().getLoginType().getValue();
    }



    /**
     * Differs from showSettingAccountAutoBind only in the third argument: false here, true there.
     */
    public void showSettingAccount() {
        SdkChecks.requireSdkInitialized();
        if (!checkLogin()) {
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            AccountInfoActivity.startWithAutoBind(activity, true, false);
        }
    }

    public void showSettingAccountAutoBind() {
        SdkChecks.requireSdkInitialized();
        if (!checkLogin()) {
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            AccountInfoActivity.startWithAutoBind(activity, true, true);
        }
    }

    /**
     * Resets the test flag and sets the login type to NONE (-1) before opening the login page, so
     * the page is not tied to one platform.
     */
    public void showSwitchAccount() {
        SdkChecks.requireSdkInitialized();
        SdkChecks.requirePlatforms();
        OinKeyConfig.getInstance().setTest(false);
        OinKeyConfig.getInstance().setLoginTypeCode(LoginType.NONE.getValue());
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            LoginPageActivity.startLoginPage(activity, true);
        }
    }

    /**
     * The check runs before the new code is stored. Phone codes are dropped only when
     * isLanguageChanged returns true, so they are asked for again in the new language.
     */
    public void setLanguage(int languageCode) {
        if (OinKeyConfig.getInstance().isLanguageChanged(languageCode))
            OinKeyConfig.getInstance().setPhoneCodes(null);
        OinKeyConfig.getInstance().setLanguage(languageCode);
    }

    /**
     * Clears the account, its counters and the privacy consent, then clears the session value.
     */
    public void clear() {
        SdkChecks.requireSdkInitialized();
        AccountStore.getInstance().reset();
        AccountStore.getInstance().resetTimes();
        AccountStore.getInstance().revokePrivacy();
        SessionValue.getInstance().setValue(null);

    }

    public void setLoginPlatform(int[] loginTypeValues) {
        OinKeyConfig.getInstance().setSelectedIds(loginTypeValues);
    }

    public void setFastLogin(boolean isFastLogin) {
        OinKeyConfig.getInstance().setSingleAccountMode(isFastLogin);
    }

    public void setManufacturerId(String appId) {
        OinKeyConfig.getInstance().setAppId(appId);
    }

    /**
     * Starts with the internal files directory and switches to the external one only when storage
     * is mounted and getExternalFilesDir returns a non-null directory.
     */
    public String getFileDir() {
        SdkChecks.requireSdkInitialized();
        Context context = Oinkey.getApplicationContext();
        String dataDir = context.getFilesDir().getAbsolutePath();
        if (isExternalStorageMounted()) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                dataDir = dir.getAbsolutePath();
            }
        }
        return dataDir;
    }

    /**
     * Uses the same fallback as getFileDir, applied to the cache directories.
     */
    public String getCacheDir() {
        SdkChecks.requireSdkInitialized();
        Context context = Oinkey.getApplicationContext();
        String cacheDir = context.getCacheDir().getAbsolutePath();
        if (isExternalStorageMounted()) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                cacheDir = dir.getAbsolutePath();
            }
        }
        return cacheDir;
    }

    public void setMoneyEnable(boolean enabled) {
        OinKeyConfig.getInstance().setFlag(enabled);
    }


    public void getCloudDataList(String[] mids) {
        SdkChecks.requireSdkInitialized();
        // A null mids makes Arrays.asList throw. The list passed on is backed by the caller's
        // array.
        LoginManager2.getInstance().requestProfiles(Arrays.asList(mids), true);
    }

    public void getCloudData() {
        SdkChecks.requireSdkInitialized();
        LoginManager2.getInstance().requestProfile(getMid(), true);
    }

    public void setAutoLogin(boolean autoLogin) {
        OinKeyConfig.getInstance().setDebug(autoLogin);
    }

    /**
     * Has no initialization check, unlike share.
     */
    public void obtainToken(int loginType) {
        LoginManager2.getInstance().sendLoginParam(loginType);
    }

    public void share(int loginType, String text, String url) {
        SdkChecks.requireSdkInitialized();
        LoginManager2.getInstance().shareLink(loginType, text, url);
    }

    public void addSubscriber(OinKeySubscribe subscriber) {
        OinKeyConfig.getInstance().setSubscriber(subscriber);
    }

    // Reports the crash from a looper thread, waits briefly, then exits the process.
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {


        @Override
        public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
            // Writes the full stack trace into a String so it can be handed to the reporting
            // thread.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            final String error = stringWriter.toString();
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the new thread a Looper. Looper.loop is never called here.
                        Looper.prepare();
                        ReportSender.reportError(error);
                    }
                }).start();

                // The report thread is not joined. It gets about one second, and anything slower
                // is cut off by the exit below.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // If the sleep is interrupted, the trace is only logged locally.
                LogUtils.logDebug(error);
            } finally {
                // Runs on every path, so the process always exits with status 2 after an uncaught
                // exception.
                System.exit(2);
            }
        }
    };

}
