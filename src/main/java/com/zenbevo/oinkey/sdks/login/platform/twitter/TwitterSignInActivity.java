/*
 * Configures the shared WebView sign-in screen for Twitter: it loads the login API URL plus the
 * intent's game number and treats the login page URL as success.
 */
package com.zenbevo.oinkey.sdks.login.platform.twitter;

import com.zenbevo.oinkey.sdks.login.platform.WebSignInActivity;

/**
 * Twitter login custom WebView launch page.
 */
public class TwitterSignInActivity extends WebSignInActivity {

    @Override
    protected String getSuccessMarker() {
        return TwitterUrls.loginPageUrl;
    }

    @Override
    protected String getStartUrl() {
        return TwitterUrls.loginApiUrl + getIntent().getStringExtra("gameNo");
    }
}
