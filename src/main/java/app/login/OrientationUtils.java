package app.login;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation helper.
 */
public class OrientationUtils {

    /**
     * True when the context's current configuration is portrait.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
