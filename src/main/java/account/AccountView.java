package account;

import android.net.Uri;

import com.zenbevo.oinkey.core.serializables.AccountData;

import view.BaseListener;

/**
 * Callbacks for showing or clearing account data, avatar URIs and messages.
 */
public interface AccountView extends BaseListener {
    void refreshAccount(AccountData accountData);
    void refreshShownAccount();
    void setAvatarUris(Uri url, Uri thumbnail);
    void onProfileUpdated(String mid);
}
