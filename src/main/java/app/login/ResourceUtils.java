package app.login;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenbevo.oinkey.OinKeyLanguage;
import com.zenbevo.oinkey.Oinkey;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import state.OinKeyConfig;

/**
 * Resource helpers that follow the SDK language rather than the device language.
 */
public class ResourceUtils {
    /**
     * Login times come from the server as "yyyy/MM/dd HH:mm:ss +08:00".
     */
    private static final String SERVER_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private static final String DISPLAY_DATE_FORMAT = "yyyy/MM/dd HH:mm";

    /**
     * The string in the language set by OinKeyConfig.getLanguage (an unknown code falls back to the
     * device locale), read through the application context.
     */
    public static String getLocalizedString(@StringRes int id) {
        Locale locale = OinKeyLanguage.findLocaleByValue(OinKeyConfig.getInstance().getLanguage());
        Context context = DefaultLocales.applyLocale(Oinkey.getApplicationContext(), locale);
        return context.getString(id);
    }

    /**
     * Shows a server login time to the minute, read as DeviceAdapter.parseLoginTime reads it: the
     * trailing offset is not converted. Text that does not start with a date in the server format
     * is returned as it is, and null gives "".
     */
    public static String formatDate(String loginTime) {
        if (loginTime == null) {
            return "";
        }
        Date date = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(loginTime, new ParsePosition(0));
        return date == null ? loginTime : new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Joins the parts, each in the colour resource at the same index. A null part adds nothing.
     */
    public static SpannableStringBuilder buildColoredText(String[] parts, @ColorRes int[] colors) {
        Context context = Oinkey.getApplicationContext();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i] != null ? parts[i] : "");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colors[i])),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
