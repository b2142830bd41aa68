/*
 * Shows the terms of use or privacy policy in a web view, chosen by an int page type that
 * startPrivacy puts in the intent (PAGE_TERMS 0, PAGE_PRIVACY_POLICY 1). getTitleText reads that
 * extra into pageType and picks the title. initContent then reports the screen for pageType, and
 * onLayoutChanged loads the URL for it. Both see the requested page only if getTitleText has
 * already run; otherwise they use 0, the terms page. Main-frame load errors show the error layout,
 * and the web view is hidden when loading finishes.
 */
package com.zenbevo.oinkey.design.pages.views.privacypage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;

import app.login2.LoginManager2;
import request.RequestManager2;
import state.OinKeyConfig;
import url.WebUrlPool;
import app.login.ResourceUtils;

public class PrivacyActivity extends BaseActivity {
    
    private WebView webView;
    private LinearLayout errorLayout;
    /**
     * Set only in getTitleText; the default 0 equals PAGE_TERMS.
     */
    private int pageType = 0;
    
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_private_content;
    }
    
    @Override
    protected String getTitleText() {
        Intent intent = getIntent();
        pageType = intent.getIntExtra(PRIVACY_FLAG_INTENT_PAGE, 0);
        // Only PAGE_TERMS gets the terms title; any other value, such as 5, gets the privacy
        // title.
        int titleRes = pageType == PAGE_TERMS ? R.string.TermsOfUse : R.string.PrivacyPolicy;
        return ResourceUtils.getLocalizedString(titleRes);
    }
    
    @Override
    protected boolean canFinish() {
        return true;
    }
    
    @Override
    protected void initContent() {
        setIconVisible(false);
        webView = findViewById(R.id.webviewPrivatePolicy);
        errorLayout = findViewById(R.id.ll_error);

        // Page values other than the two constants report no screen.
        switch(pageType) {
            case PAGE_PRIVACY_POLICY: {
                LoginManager2.getInstance().reportScreen(ResourceUtils.getLocalizedString(R.string.screen_privacy_policy));
                break;
            }
            case PAGE_TERMS: {
                LoginManager2.getInstance().reportScreen(ResourceUtils.getLocalizedString(R.string.screen_privacy_condition));
                break;
            }
        }
    }
    
    @Override
    public void onLayoutChanged(boolean isPortrait) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The page number becomes the URL's "p" value, e.g. 1 gives "p=1".
        webView.loadUrl(buildUrl(String.valueOf(pageType)));
        webView.setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If an error callback has already made errorLayout shown by the time loading
            // finishes, the web view is hidden; otherwise it is made visible.
            webView.setVisibility(errorLayout.isShown() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older overload carries no request, so any error it reports shows the error
            // layout.
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed image or other part of the page leaves the page shown.
            if (request.isForMainFrame()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Private key, so callers set the page only through startPrivacy.
     */
    private static final String PRIVACY_FLAG_INTENT_PAGE = "PRIVACY_FLAG_INTENT_PAGE";
    public static final int PAGE_TERMS = 0;
    public static final int PAGE_PRIVACY_POLICY = 1;
    
    /**
     * The zero transition arguments open the page with no animation.
     */
    public static void startPrivacy(Activity activity, int pageType) {
        Intent myIntent = new Intent(activity, PrivacyActivity.class);
        myIntent.putExtra(PRIVACY_FLAG_INTENT_PAGE, pageType);
        activity.startActivity(myIntent);
        activity.overridePendingTransition(0, 0);
    }
    
    /**
     * Gives the template followed by "Terms?l=" with the language code, "&", and "p=" with the
     * page, e.g. ending "Terms?l=en&p=1"; an empty page leaves the URL ending in "&".
     */
    private String buildUrl(String page) {
        StringBuilder builder = new StringBuilder();
        String templateUrl = RequestManager2.getService(WebUrlPool.class).getUrlTemplate();
        builder.append(templateUrl + "Terms?");
        builder.append("l=").append(OinKeyConfig.getInstance().getLanguageCode());
        builder.append("&");
        if (!page.equals("")) {
            builder.append("p=").append(page);
        }
        return builder.toString();
    }
}
