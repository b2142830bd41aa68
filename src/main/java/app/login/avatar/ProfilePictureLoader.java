/*
 * Reports the account's stored profile cloud path synchronously, or an empty path when the account
 * has no profile; no network call is made.
 */
package app.login.avatar;

import com.zenbevo.oinkey.core.serializables.AccountData;

public class ProfilePictureLoader implements PictureLoader {

    private PathCallback listener;

    public ProfilePictureLoader(PathCallback callback) {
        this.listener = callback;
    }

    @Override
    public void loadPicture(AccountData accountData) {
        String path = "";
        if (accountData.profile != null) {
            path = accountData.profile.getCloudPath();
        }

        if (listener != null) {
            listener.onPath(path);
        }
    }
}
