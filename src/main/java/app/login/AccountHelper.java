package app.login;

import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.zenbevo.oinkey.LoginType;
import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.core.serializables.AccountData;

import app.glide.ImageLoader;
import app.glide.ImageOptions;
import app.login.avatar.PathCallback;
import state.AccountStore;

/**
 * Questions about one account and its pictures, answered from its server fields.
 */
public class AccountHelper {

    /**
     * The name this device reports to the server: maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The cloud nickname when the account's profile has one, otherwise the account name.
     */
    public static String getDisplayName(AccountData accountData) {
        if (accountData.profile != null && !TextUtils.isEmpty(accountData.profile.getCloudName())) {
            return accountData.profile.getCloudName();
        }
        return accountData.name;
    }

    /**
     * True for a guest (play now) account, told by its own login type.
     */
    public static boolean isGuestAccount(AccountData accountData) {
        return accountData.getLoginType() == LoginType.IMMEDIATELY;
    }

    /**
     * True while the account's SMS login lock (簡訊登入) is off.
     */
    public static boolean hasNoSmsLock(AccountData accountData) {
        return accountData.smsLock == 0;
    }

    public static boolean hasBindPhone(AccountData accountData) {
        return !TextUtils.isEmpty(accountData.bindPhoneNumber);
    }

    /**
     * Whether binding or unbinding a phone applies to the account. A phone-number account signs in
     * with its phone, so it cannot be unbound from it.
     */
    public static boolean needsBindPhone(AccountData accountData) {
        return accountData.getLoginType() != LoginType.PHONE_NUMBER;
    }

    /**
     * True when the saved login (the last successful one, kept in prefs) was of this type.
     */
    public static boolean isLoginTypeActive(LoginType loginType) {
        return AccountStore.getInstance().getSavedLoginType() == loginType.getValue();
    }

    /**
     * Loads the account's picture, found by the loader for its login type. The login type's icon
     * shows while loading and when there is no picture.
     */
    public static void loadAvatar(final AccountData accountData, final ImageView imageView) {
        AccountStore.getInstance().loadPicture(accountData, new PathCallback() {
            @Override
            public void onPath(String path) {
                int icon = getLoginIcon(accountData.getLoginType());
                ImageLoader.load(imageView, new ImageOptions(path, icon, icon, String.valueOf(path)));
            }
        });
    }

    /**
     * Shows the icon of the account's login type; a type without one clears the view.
     */
    public static void loadLoginIcon(AccountData accountData, ImageView imageView) {
        int icon = getLoginIcon(accountData.getLoginType());
        if (icon != 0) {
            ImageLoader.loadResource(imageView, icon);
        } else {
            imageView.setImageResource(0);
        }
    }

    @DrawableRes
    private static int getLoginIcon(LoginType loginType) {
        switch (loginType) {
            case FACEBOOK:
                return R.drawable.login_icon_2_facebook;
            case IMMEDIATELY:
                return R.drawable.login_icon_3_guest;
            case GOOGLE:
                return R.drawable.login_icon_6_google;
            case TWITTER:
                return R.drawable.login_icon_8_twitter;
            case GAME_CENTER:
                return R.drawable.login_icon_9_gamecenter;
            case APPLE:
                return R.drawable.login_icon_11_apple;
            case PHONE_NUMBER:
                return R.drawable.login_icon_103_phone;
            default:
                return 0;
        }
    }
}
