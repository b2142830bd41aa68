/*
 * Callback that receives a permission request's outcome as a FlagGroup.
 */
package callback;

import app.flags.FlagGroup;

/**
 * Permission result listener.
 */
public interface PermissionResultListener {
    void onResult(FlagGroup result);
}
