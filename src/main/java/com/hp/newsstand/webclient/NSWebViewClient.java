package com.hp.newsstand.webclient;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hp.newsstand.activity.GenericWebViewActivity;

/**
 * Web view client of the generic web pages. Pages load in the web view itself; once the account
 * settings form has been saved, the hosting GenericWebViewActivity is told so.
 */
public class NSWebViewClient extends WebViewClient {

    /**
     * Path of the page the account settings form lands on after saving.
     */
    static final String ACCOUNT_SAVED_PATH = "/pages/account/saved";

    Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (url.contains(ACCOUNT_SAVED_PATH) && mActivity instanceof GenericWebViewActivity) {
            ((GenericWebViewActivity) mActivity).savedUserData();
        }
    }
}
