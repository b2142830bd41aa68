package account;

import android.net.Uri;

import com.zenbevo.oinkey.core.serializables.AccountData;

import view.BaseListener;

/**
 * Callbacks that refresh the account, rebind it after a profile update and start an avatar crop.
 */
public interface AccountView extends BaseListener {
    void refreshAccount(AccountData accountData);
    void refreshShownAccount();
    void startAvatarCrop(Uri source, Uri output);
    void onProfileUpdated(String mid);
}
