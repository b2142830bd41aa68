/*
 * Builds a Twitter profile image URL from the account name and reports it at once, without
 * checking that the image exists.
 */
package app.login.avatar;

import androidx.annotation.NonNull;

import com.zenbevo.oinkey.core.serializables.AccountData;

public class TwitterPictureLoader implements PictureLoader {

    private String urlTemplate = "https://twitter.com/%s/profile_image?size=original";
    private PathCallback listener;

    public TwitterPictureLoader(@NonNull PathCallback callback) {
        this.listener = callback;
    }

    /**
     * 用帳號名稱組出 twitter 大頭貼網址
     */
    @Override
    public void loadPicture(AccountData accountData) {
        // For example, the name someuser gives twitter.com/someuser/profile_image with
        // size=original.
        String url = String.format(urlTemplate, accountData.name);
        if (listener != null) {
            listener.onPath(url);
        }
    }
}
