/*
 * Thin typed wrapper over one SharedPreferences file: each getter returns the stored value or the
 * given default, and each put or remove commits a single change with apply.
 */
package prefs;

import android.content.SharedPreferences;

public class PrefStore {
    private final SharedPreferences prefs;

    PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public int get(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void put(String key, int val) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putInt(key, val).apply();
    }

    public long get(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void put(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }

    public boolean get(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void put(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    /**
     * Returns the default when the key is absent; a key stored with a different type makes the
     * SharedPreferences getter throw ClassCastException.
     */
    public String get(String key, String def) {
        return prefs.getString(key, def);
    }

    public void put(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
