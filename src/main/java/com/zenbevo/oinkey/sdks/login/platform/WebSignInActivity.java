/*
 * Base activity that runs a web sign-in inside a WebView. It loads the subclass's start URL and
 * shows a loading state while pages load. When a finished page's URL contains the subclass's
 * success marker, it finishes with RESULT_OK and puts the full URL in an extra. Any load or SSL
 * error shows the error layout, and the next page start hides it again.
 */
package com.zenbevo.oinkey.sdks.login.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenbevo.oinkey.R;
import com.zenbevo.oinkey.design.pages.views.BaseActivity;

public abstract class WebSignInActivity extends BaseActivity {
    private LinearLayout errorLayout;
    private WebView webView;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            setLoading(false);
            // Uses contains, not startsWith, so the marker may appear anywhere in the URL. The
            // whole URL, query included, is returned to the caller.
            if (url.contains(getSuccessMarker())) {
                Intent intent = new Intent();
                intent.putExtra("com.oinKey.WebSigInActivity:Result", url);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Hides any earlier error so a retry or redirect starts from a clean state.
            errorLayout.setVisibility(View.GONE);
            setLoading(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load, and the error layout is then
            // shown.
            super.onReceivedSslError(view, handler, error);
            errorLayout.setVisibility(View.VISIBLE);
        }

        // This overload serves older API levels, where the request-based version above is not
        // called.
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    };

    protected abstract String getStartUrl();

    protected abstract String getSuccessMarker();

    @Override
    protected void onLayoutChanged(boolean hasInitialized) {
        // This enables JavaScript and automatic window opening, loads the start URL and installs
        // the client, which drives the loading state and the result.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(getStartUrl());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web_sign_in;
    }

    @Override
    protected int getLoadingMaskRes() {
        return R.color.Mask;
    }

    @Override
    protected void initContent() {
        // errorLayout must be found here, before any WebViewClient callback, because every
        // callback uses it without a null check.
        errorLayout = findViewById(R.id.ll_error);
        webView = findViewById(R.id.webView);
        // The loading state stays on until the first onPageFinished turns it off.
        setLoading(true);
        setTitleBarVisible(false);
    }
}
