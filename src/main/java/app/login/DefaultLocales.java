package app.login;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Locale helpers for the SDK language.
 */
public class DefaultLocales {

    /**
     * A context whose resources use the given locale. The base context is left unchanged.
     */
    public static Context applyLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * The device's default locale, used when the SDK language code is unknown.
     */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }
}
