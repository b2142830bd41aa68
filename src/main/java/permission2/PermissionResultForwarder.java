package permission2;

import android.app.Activity;

import androidx.annotation.NonNull;

import callback.PermissionCallback;

/**
 * Forwards permission results to a delegate callback, if one is set.
 */
public class PermissionResultForwarder implements PermissionCallback {
    /**
     * Stays null until the manager registers this forwarder; results before that are dropped.
     */
    private PermissionCallback delegate;

    /**
     * The permission manager uses this to set the callback that receives the results.
     *
     * @param delegate managed Callback.
     */
    void setDelegate(PermissionCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Read into a local so the null check and the call use the same reference.
        PermissionCallback current = delegate;
        if (current != null) {
            current.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }
}
