/*
 * Pairs a request code with per-permission flags keyed by name, answering lookups and whether
 * every flag is granted.
 */
package app.flags;

import androidx.annotation.NonNull;

import java.util.Map;

public class FlagGroup {

    private int requestCode;
    private Map<String, Flag> flags;

    public FlagGroup(int requestCode, Map<String, Flag> flags) {
        this.requestCode = requestCode;
        this.flags = flags;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns false for a null map or for any null or disabled entry. An empty map returns true
     * because the loop never runs.
     */
    public boolean allEnabled() {
        if (flags != null) {
            for (String flag : flags.keySet()) {
                Flag f = flags.get(flag);
                if (f != null) {
                    if (!f.isEnabled())
                        return false;
                } else
                    return false;
            }
        } else
            return false;

        return true;
    }

    public Flag getFlag(@NonNull String key) {
        // Returns null both for an absent key and for a null map.
        if (flags != null && flags.containsKey(key)) {
            return flags.get(key);

        }

        return null;
    }
}
