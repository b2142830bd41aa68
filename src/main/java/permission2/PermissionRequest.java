package permission2;

import android.app.Activity;

import androidx.annotation.NonNull;

import callback.PermissionResultListener;

public class PermissionRequest {

    private PermissionManagerImpl manager;

    /**
     * Starts empty, so a launch without permissions asks for none.
     */
    private String[] permissions = new String[]{};
    /**
     * Defaults to 0 when setRequestCode is never called.
     */
    private int requestCode;
    private PermissionResultListener callback;

    PermissionRequest(@NonNull PermissionManagerImpl manager) {
        this.manager = manager;
    }

    String[] getPermissions() {
        return permissions;
    }

    int getRequestCode() {
        return requestCode;
    }

    PermissionResultListener getCallback() {
        return callback;
    }

    /**
     * Sets the request code passed to the system and returned with the result.
     *
     * @param requestCode request code.
     */
    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Sets the permissions to request.
     *
     * @param permission single or group of permission names.
     */
    public PermissionRequest setPermissions(String... permission) {
        // The array is kept as given, so later changes to it alter this request.
        this.permissions = permission;
        return this;
    }

    /**
     * Sets the listener that receives the results; may be left unset.
     *
     * @param callback callback object.
     */
    public PermissionRequest setCallback(PermissionResultListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Launches the permission request from the given activity.
     *
     * @param component activity.
     */
    public void launch(Activity component) {
        // The manager records this request as pending, replacing any earlier one, before asking
        // the system.
        manager.requestPermissions(component, this);
    }
}
