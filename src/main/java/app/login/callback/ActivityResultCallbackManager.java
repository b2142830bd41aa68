/*
 * Forwards activity results to a single settable listener and returns whether that listener
 * handled them. Setting a listener replaces any earlier one. With no listener set, results are
 * reported as unhandled. The request code is not passed on.
 */
package app.login.callback;

import android.content.Intent;

import androidx.annotation.NonNull;

public class ActivityResultCallbackManager implements CallbackManager2 {

    private ActivityResultListener callback;

    public void setCallback(@NonNull ActivityResultListener listener) {
        callback = listener;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback != null) {
            return callback.onResult(resultCode, data);
        }
        return false;
    }

    public interface ActivityResultListener {
        boolean onResult(int resultCode, Intent data);
    }
}
