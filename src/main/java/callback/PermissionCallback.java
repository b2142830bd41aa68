package callback;

import android.app.Activity;

import androidx.annotation.NonNull;

import permission2.PermissionResultForwarder;

/**
 * Receives permission request results. Instances passed to
 * {@link permission2.PermissionManager#register} must be created via {@link Factory}.
 */
public interface PermissionCallback {

    /**
     * Called with the result of a permission request.
     *
     * @param context      the {@link Activity} used to trigger the
     *                     permission call.
     * @param requestCode  the request code.
     * @param permissions  the requested permissions.
     * @param grantResults the result for each permission sent.
     */
    void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults);

    /**
     * register rejects any callback that is not a PermissionResultForwarder, which this factory
     * returns.
     */
    class Factory {

        /**
         * Provides a callback for the permission manager.
         *
         * @return a new result forwarder.
         */
        public static PermissionResultForwarder create() {
            // A new forwarder has no delegate until it is registered.
            return new PermissionResultForwarder();
        }

    }
}
