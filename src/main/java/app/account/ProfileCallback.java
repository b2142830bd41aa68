/*
 * Receives the results of ProfileCloudApi requests. Every request first reports onStart.
 * Successful profile reads, list reads and uploads arrive here only when upType is not "g", while
 * phone-code and platform results always arrive here. Failures go to one of three hooks: one for
 * profile reads, one for uploads, one for code and platform lookups.
 */
package app.account;

import com.zenbevo.oinkey.core.request.exceptions.ApiException;
import com.zenbevo.oinkey.core.serializables.PhoneCodeResult;
import com.zenbevo.oinkey.core.serializables.PlatformResult;
import com.zenbevo.oinkey.core.serializables.ProfileListResult;
import com.zenbevo.oinkey.core.serializables.ProfileResult;

public abstract class ProfileCallback {
    public abstract void onProfile(ProfileResult result);

    public abstract void onProfileUploaded(ProfileResult result);

    public abstract void onUploadError(ApiException exception);

    public abstract void onProfileError(ApiException exception);

    public abstract void onStart();

    public abstract void onProfileList(ProfileListResult result);

    public abstract void onPlatform(PlatformResult result);

    public abstract void onPhoneCode(PhoneCodeResult result);

    public abstract void onCodeError(ApiException exception);
}
