/*
 * Supplies the Apple start URL, made from the login URL plus the gameNo extra, and uses the login
 * index URL as the success marker.
 */
package com.zenbevo.oinkey.sdks.login.platform.apple;

import com.zenbevo.oinkey.sdks.login.platform.WebSignInActivity;

public class AppleSignInActivity extends WebSignInActivity {
    @Override
    protected String getSuccessMarker() {
        return AppleUrls.loginIndexUrl;
    }

    @Override
    protected String getStartUrl() {
        return AppleUrls.appleLoginUrl + getIntent().getStringExtra("gameNo");
    }
}
