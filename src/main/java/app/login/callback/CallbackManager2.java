/*
 * Contract for passing activity results along; the factory returns an
 * ActivityResultCallbackManager, the type that the web sign-in handler's register requires.
 */
package app.login.callback;

import android.content.Intent;

public interface CallbackManager2 {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class CallbackManagerFactory {
        public static CallbackManager2 create() {
            return new ActivityResultCallbackManager();
        }
    }
}
