/*
 * Maps each login platform to the integer code the SDK passes around, and back again. getLoginType
 * turns a code into a constant, falling back to NONE. getValue returns the code, and getName gives
 * a display label, looked up through ResourceUtils for most platforms.
 */
package com.zenbevo.oinkey;

import app.login.ResourceUtils;

public enum LoginType {
    /**
     * The codes are not contiguous and do not follow declaration order, so ordinal() cannot stand
     * in for getValue(). NONE's -1 is the placeholder code.
     */
    FACEBOOK(2), IMMEDIATELY(3),GOOGLE(6), TWITTER(8), GAME_CENTER(9),APPLE(11),PHONE_NUMBER(103),WAYI(7), NONE(-1);

    private int mValue;

    LoginType(int value) {
        mValue = value;
    }

    /**
     * Compares the value with each platform's code in turn. Any code that matches none of them
     * falls through to NONE, including -1 itself. For example, 6 gives GOOGLE, while 5 gives NONE.
     */
    public static LoginType getLoginType(int value) {
        if (value == FACEBOOK.getValue())
            return FACEBOOK;
        if (value == GOOGLE.getValue())
            return GOOGLE;
        if (value == IMMEDIATELY.getValue())
            return IMMEDIATELY;
        if (value == TWITTER.getValue())
            return TWITTER;
        if (value == PHONE_NUMBER.getValue())
            return PHONE_NUMBER;
        if (value == GAME_CENTER.getValue())
            return GAME_CENTER;
        if (value == APPLE.getValue())
            return APPLE;
        if (value == LoginType.WAYI.getValue())
            return LoginType.WAYI;
        return NONE;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * WAYI returns a fixed English literal instead of a localized resource. NONE reaches the
     * default branch and gets "unKnown".
     */
    public String getName() {
        switch (this) {
            case FACEBOOK:
                return ResourceUtils.getLocalizedString(R.string.FacebookState);
            case GOOGLE:
                return ResourceUtils.getLocalizedString(R.string.GoogleState);
            case IMMEDIATELY:
                return ResourceUtils.getLocalizedString(R.string.PlayNowState);
            case TWITTER:
                return ResourceUtils.getLocalizedString(R.string.TwitterState);
            case PHONE_NUMBER:
                return ResourceUtils.getLocalizedString(R.string.PhoneNumberState);
            case GAME_CENTER:
                return ResourceUtils.getLocalizedString(R.string.GameCenterState);
            case APPLE:
                return ResourceUtils.getLocalizedString(R.string.AppleState);
            case WAYI:
                return "Wayi Login";
            default:
                return "unKnown";
        }
    }
}
