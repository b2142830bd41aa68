/*
 * Asks the user to accept a privacy version again: loads an agreement web page with JavaScript on
 * and offers confirm and cancel buttons. The version arrives as an intent extra from
 * startCheckPrivacy; confirm hands it to LoginManager2.acceptPrivacyVersion, while cancel goes
 * back. Script in the page can open a PrivacyActivity page through JsBridge.clickEvent with a
 * numeric page id. Load errors show the error layout, and the web view is hidden when loading
 * finishes. retryLogin closes this screen and reopens the login page.
 */
package com.zenbevo.oinkey.design.pages.views.privacypage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;
import com.zenbevo.oinkey.design.pages.views.loginpage.LoginPageActivity;

import app.login2.LoginManager2;
import request.RequestManager2;
import retry.RetryView;
import state.OinKeyConfig;
import url.WebUrlPool;
import app.login.ResourceUtils;

public class CheckPrivacyActivity extends BaseActivity implements RetryView {

    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout errorLayout;
    private WebView webView;

    @Override
    protected boolean canFinish() {
        return true;
    }
    
    private OnClickListener confirmClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleChoice(true);
        }
    };
   
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleChoice(false);
        }
    };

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
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed image or other part of the page leaves the page shown.
            if (request.isForMainFrame()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older overload carries no request, so any error it reports shows the error
            // layout.
            errorLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Gives the template followed by "Terms/AgreePage?dev=android&l=" and the language code, e.g.
     * ending "...AgreePage?dev=android&l=en"; the template is appended to directly, with no
     * separator added.
     */
    private String buildPrivacyUrl() {
        String templateUrl = RequestManager2.getService(WebUrlPool.class).getUrlTemplate();
        String urlFormat = templateUrl + "Terms/AgreePage?dev=android";
        return urlFormat + "&l=" + OinKeyConfig.getInstance().getLanguageCode();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_check_privacy;
    }

    @Override
    public void retryLogin() {
        // Reopens the login page with isSwitch false, so it may start the automatic login.
        finish();
        LoginPageActivity.startLoginPage(this, false);
    }

    @Override
    protected String getTitleText() {
        return OinKeyConfig.getInstance().getAppName();
    }

    @Override
    protected void initContent() {
        errorLayout = findViewById(R.id.ll_error);
        confirmButton =  findViewById(R.id.btn_confirm);
        cancelButton =  findViewById(R.id.btn_cancel);
        webView = findViewById(R.id.webView);

        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton.setOnClickListener(confirmClickListener);

        // With the back button hidden, the cancel button is the visible way out.
        setBackButtonVisible(false);

        LoginManager2.getInstance().reportScreen(ResourceUtils.getLocalizedString(R.string.screen_confirm_privacy_again));
    }

    @Override
    protected void onLayoutChanged(boolean isPortrait) {
        // Each call reapplies the settings, reloads the agreement URL and registers the bridge
        // again.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(buildPrivacyUrl());
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        // Page script can reach JsBridge under the name "JSInterface".
        webView.addJavascriptInterface(new JsBridge(), "JSInterface");
    }

    private void handleChoice(boolean confirm) {
        String actionText = confirm ?
                getString(R.string.action_btn_confirm_privacy) :
                getString(R.string.action_btn_cancel_privacy);
        // The choice is reported before it is acted on.
        LoginManager2.getInstance().reportAction(actionText);
        if (confirm) {
            Intent intent = getIntent();
            // A missing extra gives version 0.
            long version = intent.getLongExtra(PRIVACY_FLAG_VERSION, 0);
            LoginManager2.getInstance().acceptPrivacyVersion(version);
        } else {
            // Cancel leaves through the normal back handling without accepting anything.
            onBackPressed();
        }
    }

    public static final String PRIVACY_FLAG_VERSION = "PRIVACY_FLAG_VERSION";
    
    /**
     * Puts the version under PRIVACY_FLAG_VERSION, where handleChoice reads it; the zero
     * transition arguments open the page with no animation.
     */
    public static void startCheckPrivacy(Activity activity, long version) {
        Intent intent = new Intent(activity, CheckPrivacyActivity.class);
        intent.putExtra(PRIVACY_FLAG_VERSION, version);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public class JsBridge {
        @JavascriptInterface
        public void clickEvent(String page) {
            // Accepts only non-empty all-digit strings, so "1" opens PAGE_PRIVACY_POLICY and "0"
            // opens PAGE_TERMS, while "abc" or "" does nothing.
            if (!TextUtils.isEmpty(page) && TextUtils.isDigitsOnly(page)) {
                PrivacyActivity.startPrivacy(CheckPrivacyActivity.this, Integer.valueOf(page));
            }
        }

    }
}
