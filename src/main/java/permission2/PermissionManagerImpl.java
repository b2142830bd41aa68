/*
 * Tracks the most recently launched permission request and turns system permission results into
 * per-permission flags for that request's listener. Launching a request stores it as pending and
 * asks the system. registerCallback wires a forwarder so that results reach onPermissionsResult.
 * Results that arrive before any launch are dropped.
 */
package permission2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.flags.Flag;
import app.flags.FlagGroup;
import callback.PermissionCallback;

import java.util.HashMap;
import java.util.Map;

public class PermissionManagerImpl {

    private PermissionRequest pendingRequest;

    PermissionManagerImpl() {
    }

    PermissionRequest createRequest() {
        return new PermissionRequest(this);
    }

    final void requestPermissions(Activity activity, PermissionRequest request) {
        // Stored before asking the system so the result can find its listener. A later launch
        // replaces it, and it is not cleared after a result.
        pendingRequest = request;
        ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
    }

    final void registerCallback(PermissionCallback callBack) {
        if (callBack instanceof PermissionResultForwarder) {
            ((PermissionResultForwarder) callBack).setDelegate(new PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    PermissionManagerImpl.this.onPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            });
            return;
        }
        // Only forwarders from PermissionCallback.Factory can be wired, since only they accept a
        // delegate.
        throw new IllegalArgumentException("Unexpected CallbackManagerImpl, please use the provided Factory.");
    }

    private void onPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (pendingRequest != null) {
            Map<String, Flag> flagMap = new HashMap<>();
            // Assumes grantResults is at least as long as permissions. A duplicate permission name
            // keeps only its last entry in the map.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                Flag flag = new Flag();
                flag.setEnabled(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                flag.setLabel(permission);
                flag.setShowRationale(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
                flagMap.put(permission, flag);
            }
            if (pendingRequest.getCallback() != null) {
                // The request code comes from the system result and is not compared with the
                // pending request's code.
                pendingRequest.getCallback().onResult(new FlagGroup(requestCode, flagMap));
            }
        }
    }
}
