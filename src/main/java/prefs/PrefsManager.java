/*
 * Holds one shared PrefsManager whose PrefStore every getPrefs call returns. The first getPrefs
 * call builds it with a default PrefsFactory unless init was called earlier.
 */
package prefs;

import android.content.Context;

import androidx.annotation.NonNull;

public class PrefsManager {
    private static volatile PrefsManager instance;
    private PrefStore prefs;

    public PrefsManager(PrefStore prefs) {
        this.prefs = prefs;
    }

    private static synchronized PrefsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    init(context, new PrefsFactory());
                }
            }
        }

        return instance;
    }

    public static PrefStore getPrefs(Context context) {
        return getInstance(context).getStore();
    }

    /**
     * Replaces the shared instance unconditionally, so calling init after getPrefs makes later
     * callers receive the newly built store.
     */
    public static void init(@NonNull Context context, @NonNull PrefsFactory factory) {
        instance = factory.build(context);
    }

    private PrefStore getStore() {
        return prefs;
    }
}
