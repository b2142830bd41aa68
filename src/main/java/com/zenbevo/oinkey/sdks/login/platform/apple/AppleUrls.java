/*
 * Both URLs start with the string from ConfigStrings.getSecret() and end in a query key whose
 * value is appended later.
 */
package com.zenbevo.oinkey.sdks.login.platform.apple;

import keys.ConfigStrings;

class AppleUrls {
    static final String appleLoginUrl = ConfigStrings.getSecret() + "api/AppleLogin?gameno=";
    static final String loginIndexUrl = ConfigStrings.getSecret() + "Login/Index?data=";
}
