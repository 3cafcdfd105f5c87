/*
 * Runs the login page in the activity's web view. create first clears all cookies, sets the
 * progress bar, and installs the progress chrome client and a LoginWebViewClient. It turns off
 * saving form data, and passwords up to API 18, and enables JavaScript and zoom. loadWebView then
 * reads the auth URL from the CONFIG_URL intent extra, gives it to the web view client and loads
 * the login URL built from it. reloadLoginPage wipes cache, SSL choices, form data, history and
 * cookies before loading again. backPressed steps back through the page history when it can.
 */
package com.hp.newsstand.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.hp.newsstand.activity.LoginActivity;
import com.hp.newsstand.util.UrlBuilder;
import com.hp.newsstand.webclient.LoginWebViewClient;

public class LoginController implements View.OnClickListener {

    public static final String CONFIG_URL = "config_url";

    private final LoginWebViewClient webViewClient;

    private final LoginActivity mActivity;

    private static final String TAG = LoginController.class.getName();
    final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {

            final ProgressBar progressBar = mActivity.getProgressBar();
            // Each progress update turns off indeterminate mode, so a bar left spinning switches
            // to showing the percentage.
            setIndeterminateProgressBar(false);

            progressBar.setProgress(progress);
            // The bar is visible below 100. At 100 it becomes INVISIBLE, which keeps its space in
            // the layout.
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);

            } else if (progress >= 100) {
                progressBar.setVisibility(View.INVISIBLE);

            }

        }
    };

    public LoginController(LoginActivity activity) {
        mActivity = activity;
        webViewClient = new LoginWebViewClient(mActivity);
    }

    public void create() {

        configureWebView();
        loadWebView();

    }

    public void loadWebView() {
        // Assumes the launching intent carries extras holding CONFIG_URL; the same raw URL goes to
        // the client and into the login URL.
        Bundle extras = mActivity.getIntent().getExtras();
        String authUrl = extras.getString(CONFIG_URL);
        webViewClient.setAuthUrl(authUrl);
        mActivity.getNsWebView().loadUrl(UrlBuilder.getLoginUrl(authUrl));
    }

    @SuppressLint("SetJavaScriptEnabled")
    void configureWebView() {

        // The sync manager must exist before the cookie store is used on older Android versions;
        // every cookie is removed so no earlier session carries over.
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        mActivity.getProgressBar().setMax(100);
        mActivity.getNsWebView().setWebChromeClient(webChromeClient);
        mActivity.getNsWebView().setWebViewClient(webViewClient);

        final WebSettings settings = mActivity.getNsWebView().getSettings();

        // setSavePassword is only called up to JELLY_BEAN_MR2, API 18.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }

        settings.setSaveFormData(false);

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

    }

    void setIndeterminateProgressBar(boolean indeterminate) {
        mActivity.getProgressBar().setIndeterminate(indeterminate);
    }

    @Override
    public void onClick(View v) {
        mActivity.flipToContent();
        // Shows the content view, wipes cache, history and cookies, and loads the login page again.
        reloadLoginPage();
    }

    public void reloadLoginPage() {

        final WebView webView = mActivity.getNsWebView();
        // With no web view present nothing is cleared or reloaded.
        if (webView != null) {
            clearDataAndCookiesFromNsWebView();
            loadWebView();
        }
    }

    void clearDataAndCookiesFromNsWebView() {

        final WebView webView = mActivity.getNsWebView();
        webView.clearCache(true);
        webView.clearSslPreferences();
        webView.clearFormData();
        webView.clearHistory();

        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    public boolean backPressed() {
        final WebView webView = mActivity.getNsWebView();
        // The web view steps back only when it has focus and history. The result tells the caller
        // whether the press was used up, so false leaves normal back handling to it.
        boolean canGoBack = webView != null && webView.hasFocus() && webView.canGoBack();
        if (canGoBack) {
            webView.goBack();
        }
        return canGoBack;



    }
}
