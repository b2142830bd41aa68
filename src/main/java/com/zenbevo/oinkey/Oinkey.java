/*
 * Static entry point to the SDK. Each call is forwarded to one OinKeyManager held by a lazily
 * created singleton. initial must run first: it stores the application context, which
 * isSdkInitialized and the file-directory methods rely on.
 */
package com.zenbevo.oinkey;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class Oinkey {

    /**
     * volatile makes the instance created in get() visible to other threads.
     */
    private static volatile Oinkey instance = null;
    private OinKeyManager oinKeyManager;
    private static Context applicationContext;

    Oinkey() {
        this.oinKeyManager = new OinKeyManager();
    }


    /**
     * The method is synchronized on the class, so only one Oinkey is ever created through it.
     */
    private static synchronized Oinkey get() {
        if (instance == null) {
            synchronized (Oinkey.class) {
                if (instance == null) {
                    instance = new Oinkey();
                }
            }
        }
        return instance;
    }

    /**
     * A null activity throws here before anything is stored. The application context is kept
     * instead of the activity itself.
     */
    public static void initial(Activity activity) {
        applicationContext = activity.getApplicationContext();
        get().oinKeyManager.initialize(activity);
    }


    public static void show(int loginTypeCode) {
        get().oinKeyManager.showPanel(loginTypeCode);
    }

    public static void updateAvatar(String url) {
        get().oinKeyManager.updateAvatar(url);
    }

    public static void updateName(String name) {
        get().oinKeyManager.updateName(name);
    }

    public static void getCloudDataList(String[] mids) {
        get().oinKeyManager.getCloudDataList(mids);
    }

    public static void getCloudData() {
        get().oinKeyManager.getCloudData();
    }

    public static String getMid() {
        return get().oinKeyManager.getMid();
    }

    public static void showSettingAccountAutoBind() {
        get().oinKeyManager.showSettingAccountAutoBind();
    }

    public static void showSettingAccount() {
        get().oinKeyManager.showSettingAccount();
    }

    public static void showSwitchAccount() {
        get().oinKeyManager.showSwitchAccount();
    }

    public static boolean isLogin() {
        return get().oinKeyManager.isLogin();
    }

    /**
     * Becomes true once initial has stored a context. It is never reset.
     */
    public static boolean isSdkInitialized() {
        return getApplicationContext() != null;
    }

    public static void getServiceUrl(@NonNull String serverName) {
        get().oinKeyManager.getServiceUrl(serverName);
    }
    public static void obtainToken(int loginType) {
        get().oinKeyManager.obtainToken(loginType);
    }

    public static void addSubscriber(OinKeySubscribe subscriber) {
        get().oinKeyManager.addSubscriber(subscriber);
    }

    public static void share(int loginType, String text, String url) {
        get().oinKeyManager.share(loginType, text, url);
    }

    public static void setLanguage(int languageCode) {
        get().oinKeyManager.setLanguage(languageCode);
    }

    public static void clear() {
        get().oinKeyManager.clear();
    }

    public static void setLoginPlatform(int[] loginTypeValues) {
        get().oinKeyManager.setLoginPlatform(loginTypeValues);
    }

    public static void setFastLogin(boolean isFastLogin) {
        get().oinKeyManager.setFastLogin(isFastLogin);
    }

    public static void setManufacturerId(String appId) {
        get().oinKeyManager.setManufacturerId(appId);
    }

    public static String getFileDir() {
        return get().oinKeyManager.getFileDir();
    }

    public static String getCacheDir() {
        return get().oinKeyManager.getCacheDir();
    }

    /**
     * Forwards to OinKeyConfig.setFlag as is.
     */
    public static void setMoneyEnable(boolean enabled) {
        get().oinKeyManager.setMoneyEnable(enabled);
    }

    public static void setGameId(String gameId) {
        get().oinKeyManager.setGameId(gameId);
    }

    public static void setGuestId(String guestId) {
        get().oinKeyManager.setGuestId(guestId);
    }

    public static int getLoginPlatformType() {
        return get().oinKeyManager.getLoginPlatformType();
    }

    public static void setAutoLogin(boolean autoLogin) {
        get().oinKeyManager.setAutoLogin(autoLogin);
    }

    public static boolean isAutoLogin() {
        return get().oinKeyManager.isAutoLogin();
    }

    /**
     * Returns null until initial has been called.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
