/*
 * Builds a PrefsManager around a private SharedPreferences file opened from the application
 * context, named by prefsName or, when that is null or empty, a fixed default name.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class PrefsFactory {
    private String prefsName;

    PrefsManager build(@NonNull Context context) {
        String name;

        if (!TextUtils.isEmpty(prefsName)) {
            name = prefsName;
        } else {
            name = "OIN_KEY_PREFERENCE_NAME";
        }

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE);

        return new PrefsManager(new PrefStore(prefs));
    }
}
