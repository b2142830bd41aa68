package com.zenbevo.oinkey.sdks.login.platform.twitter;

import keys.ConfigStrings;

/**
 * It is generation class of Twitter request url.
 */
class TwitterUrls {
    // login api url, followed by the game number.
    static final String loginApiUrl = ConfigStrings.getSecret() + "api/TwitterLogin?gameno=";

    // login page url, followed by the result data.
    static final String loginPageUrl = ConfigStrings.getSecret() + "Login/Index?data=";
}
