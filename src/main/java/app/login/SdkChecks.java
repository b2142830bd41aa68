package app.login;

import android.text.TextUtils;

import com.zenbevo.oinkey.Oinkey;

import app.login2.LoginManager2;
import state.AccountStore;
import state.OinKeyConfig;
import state.SessionValue;

/**
 * SDk檢查
 */
public class SdkChecks {
    /**
     * 檢查是否有選擇平台
     */
    public static void requirePlatforms() {
        // Only null is rejected. An empty selection passes.
        if(OinKeyConfig.getInstance().getSelectedIds() == null)
            throw new IllegalArgumentException("The platforms shouldn't have been null");

    }
    /**
     * 檢查確認是否初始化
     */
    public static void requireSdkInitialized() {
        if(!Oinkey.isSdkInitialized()) {
            throw new IllegalArgumentException("The sdk's not been initialized");
        }
    }
    /**
     * A short-hand helper to check whether the Account implicated access token has been fetched
     *
     * @return true if we could fetch access token, false otherwise
     */
    public static boolean hasAccessToken() {
        // A null or empty session value both count as having no token.
        return !TextUtils.isEmpty(SessionValue.getInstance().getValue());
    }

    /**
     * A short-hand helper for whether a mid has been registered
     *
     * @return true if the mid isn't null
     */
    public static boolean hasMid() {
        return Oinkey.getMid() != null;
    }

    /**
     * A short-hand helper for checking whether the waiting period has finished, and popout notice if
     * hasn't.
     *
     * @return true if waiting period has finished, false otherwise
     */
    public static boolean isWaitFinished() {
        // Can show the wait dialog as a side effect.
        return isCountdownFinished(AccountStore.getInstance().getLocalTime());
    }
    /**
     * 檢查等待時間是否結束，未結束則顯示等待提示
     * @param time 剩餘時間
     * @return 是否結束
     */
    public static boolean isCountdownFinished(long time) {
        // Any positive remaining time shows the wait dialog and returns false. Zero or a negative
        // value counts as finished.
        if(time > 0) {
            LoginManager2.getInstance().showWaitDialog(time);
            return false;
        }

        return true;
    }
}
