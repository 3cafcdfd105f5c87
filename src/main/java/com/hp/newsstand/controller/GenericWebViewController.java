/*
 * Shows a web page inside a fragment. create stores the URL, sets itself as the chrome client for
 * progress, installs a new NSWebViewClient, enables JavaScript and zoom, and then loads. Each load
 * goes through checkConnectivityAndLoad: when offline it shows the fragment's error view, and when
 * online it shows the content view and loads the page. onClick runs that check again, so a retry
 * control can use this object as its listener. start sends an analytics screen view when an access
 * token is stored and opens the account wizard when none is.
 */
package com.hp.newsstand.controller;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.fragment.GenericWebViewFragment;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.Utils;
import com.hp.newsstand.webclient.NSWebViewClient;

public class GenericWebViewController extends WebChromeClient implements View.OnClickListener, NSAnalytics.GAScreenInterface {

    static final String TAG = GenericWebViewController.class.getName();
    final GenericWebViewFragment mFragment;
    String mUrl;

    public GenericWebViewController(GenericWebViewFragment fragment) {
        super();
        mFragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        mFragment.getProgressBar().setProgress(progress);

        // create sets the maximum to 100, so the bar tracks the load percentage. At 57 it stays
        // visible; at 100 it becomes GONE and gives up its layout space.
        mFragment.getProgressBar().setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    public void create(String url) {
        // checkConnectivityAndLoad and every retry through onClick reload this stored URL, so it
        // must be set before the first check.
        mUrl = url;
        mFragment.getProgressBar().setMax(100);
        mFragment.getWebView().setWebChromeClient(this);

        NSWebViewClient client = new NSWebViewClient();
        client.setActivity(getActivity());
        mFragment.getWebView().setWebViewClient(client);

        mFragment.getWebView().getSettings().setJavaScriptEnabled(true);
        mFragment.getWebView().getSettings().setSupportZoom(true);

        checkConnectivityAndLoad();

    }

    public void checkConnectivityAndLoad() {

        if (!Utils.hasConnectivity(mFragment.getActivity())) {

            mFragment.flipToError();
        } else {
            mFragment.flipToContent();
            mFragment.getWebView().loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View v) {
        checkConnectivityAndLoad();
    }

    public void start() {
        final NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
        if (preferences.hasAccessToken()) {
            NSAnalytics.sendView(GenericWebViewController.this);
        } else {
            AccountController.openWizard(mFragment.getActivity());
        }
    }

    @Override
    public Activity getActivity() {
        return mFragment.getActivity();
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return mFragment.getScreenName();
    }

    @Override
    public String getExtraInfo() {
        return null;
    }
}
