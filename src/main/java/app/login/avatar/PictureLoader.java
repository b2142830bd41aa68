/*
 * Contract for avatar sources that take an account and look up its picture path.
 */
package app.login.avatar;

import com.zenbevo.oinkey.core.serializables.AccountData;

public interface PictureLoader {
    void loadPicture(AccountData accountData);
}
