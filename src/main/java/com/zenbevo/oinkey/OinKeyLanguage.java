/*
 * Links the integer language codes used by the SDK to enum constants and to Java Locales. The two
 * lookups act differently on an unknown code: one gives null, the other gives a default locale.
 */
package com.zenbevo.oinkey;

import app.login.DefaultLocales;

import java.util.Locale;

public enum OinKeyLanguage {
    TRADITIONAL_CHINESE(1), SIMPLIFIED_CHINESE(2), ENGLISH(3),JAPANESE(4), VIETNAMESE(5);


    private int mValue;

    OinKeyLanguage(int value) {
        mValue = value;
    }

    /**
     * Scans values() in declaration order. An unmatched code, such as 0, returns null, so callers
     * must check for it.
     */
    public static OinKeyLanguage findLanguageByValue(int value) {
        for (OinKeyLanguage language : OinKeyLanguage.values()) {
            if (language.getValue() == value)
                return language;
        }
        return null;
    }

    /**
     * An unmatched code falls back to DefaultLocales instead of null. Locale's constructor
     * lowercases "VI", so 5 gives vi_VN. JAPANESE gives Locale.JAPAN (ja_JP), while ENGLISH gives
     * Locale.ENGLISH, which has no country.
     */
    public static Locale findLocaleByValue(int value) {
        if (value == ENGLISH.getValue())
            return Locale.ENGLISH;
        if (value == TRADITIONAL_CHINESE.getValue())
            return Locale.TRADITIONAL_CHINESE;
        if (value == JAPANESE.getValue())
            return Locale.JAPAN;
        if (value == VIETNAMESE.getValue())
            return new Locale("VI", "VN");
        if (value == SIMPLIFIED_CHINESE.getValue())
            return Locale.SIMPLIFIED_CHINESE;
        return DefaultLocales.getDefaultLocale();
    }

    public int getValue() {
        return mValue;
    }
}
