package com.hp.newsstand.webclient;

import android.os.AsyncTask;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hp.newsstand.activity.LoginActivity;
import com.hp.newsstand.task.LoginAsyncTask;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Web view client used by LoginActivity
 */
public class LoginWebViewClient extends WebViewClient {
    final LoginActivity mActivity;

    /**
     * Compose with activity
     * @param activity Login activity hosting the web view
     */
    public LoginWebViewClient(LoginActivity activity) {
        mActivity = activity;
    }

    /**
     * Set url for auth
     *
     * @param authUrl Url for auth
     */
    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    /**
     * Stays empty until setAuthUrl is called, yet the token and redirect URLs are built from it.
     */
    public String authUrl = "";

    static final String TAG = LoginWebViewClient.class.getSimpleName();

    public static final String WEB_AUTH_STATUS = "webauthstatus";

    static final String STATUS_OK_SIGN_IN = "WEBAUTH_3001";

    static final String STATUS_OK_LOGIN = "WEBAUTH_5002";

    static final String STATUS_OK_SNAPFISH = "WEBAUTH_4001";

    public static final String AUTH_CODE = "authcode";

    public static final String UTF_8 = "UTF-8";

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true stops the WebView from loading the success redirect; the token is fetched
        // instead.
        boolean loadingOverridden = true;
        if (isSuccessLoginUrl(url)) {
            final String authCode = extractAuthCodeFromUrl(url);
            // The decoded auth code is appended as it is to the token URL built from authUrl.
            final String tokenUrl = UrlBuilder.getTokenUrl(authUrl) + authCode;

            // The task runs on the shared thread pool, so it can run alongside other tasks rather
            // than waiting behind them.
            newLoginAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tokenUrl);
        } else {
            loadingOverridden = false;
        }

        return loadingOverridden;
    }


    /**
     * Factory used to create LoginAsyncTasks.
     * This is directly called by shouldOverrideURLLoading
     * @return LoginAsyncTask instance using relevant compose context
     */
    LoginAsyncTask newLoginAsyncTask() {
        return new LoginAsyncTask(mActivity);
    }

    /**
     * Return String matching token authorisation code parameter in given url
     *
     * @param url HTTP URL including authorization code parameter
     * @return String representing decoded parameter value. Or empty String if parameter
     * does not exist.
     */
    String extractAuthCodeFromUrl(final String url) {
        String authCode = "";
        String webAuthStatus = "";
        // Store all query parameters in a map
        final Map<String, String> queryParams = getQueryParams(url);

        if (!queryParams.isEmpty()) {
            // Store the webauthstus in the webAuthStatus
            if (queryParams.containsKey(WEB_AUTH_STATUS)) {
                webAuthStatus = queryParams.get(WEB_AUTH_STATUS);
            }

            // A code is returned only for one of the three accepted statuses; in every other case
            // the result is empty.
            if (webAuthStatus.equals(STATUS_OK_LOGIN) || webAuthStatus.equals(STATUS_OK_SIGN_IN) || webAuthStatus.equals(STATUS_OK_SNAPFISH)) {
                if (queryParams.containsKey(AUTH_CODE)) {
                    authCode = queryParams.get(AUTH_CODE);
                }
            }
        }
        return authCode;
    }

    /**
     * Return whether the URL is a success response redirect to the auth URL.
     *
     * @param url String representing a Url.
     * @return True, if url is redirection to appropriate host and webauth status is valid
     * and an auth code is included.
     */
    protected boolean isSuccessLoginUrl(final String url) {

        // Store all query parameters in a map
        final Map<String, String> queryParams = getQueryParams(url);

        if (!queryParams.isEmpty() && queryParams.containsKey(WEB_AUTH_STATUS)) {
            if ((queryParams.get(WEB_AUTH_STATUS).equals(STATUS_OK_LOGIN)
                    || queryParams.get(WEB_AUTH_STATUS).equals(STATUS_OK_SIGN_IN) || queryParams.get(WEB_AUTH_STATUS).equals(STATUS_OK_SNAPFISH))
                    && queryParams.containsKey(AUTH_CODE)) {

                // A '?' is always present here, because a non-empty parameter map needs one.
                // Example: AUTH_URL + "/?webauthstatus=WEBAUTH_3001&authcode=x" matches, ignoring
                // case.
                return url.substring(0, url.indexOf('?')).equalsIgnoreCase(Constants.AUTH_URL) ||
                        url.substring(0, url.indexOf('?')).equalsIgnoreCase(Constants.AUTH_URL + "/");
            }
        }
        return false;
    }

    /**
     * Return query parameters for given URL
     *
     * @param url String representing URL with parameters and query parameter format
     * @return Map of parameter keys to decoded values, empty if no parameters are found or the
     * query holds a malformed escape
     */
    protected Map<String, String> getQueryParams(String url) {
        try {

            final Map<String, String> params = new HashMap<>();
            final String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                final String query = urlParts[1];
                for (final String param : query.split("&")) {
                    // For "a=b=c" only "b" is kept. A parameter without '=' maps to an empty
                    // value.
                    final String[] pair = param.split("=");
                    final String key = URLDecoder.decode(pair[0], UTF_8);
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], UTF_8);
                    }
                    // When a key repeats, the later value overwrites the earlier one.
                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            // Every platform supports UTF-8, so this exception cannot occur.
            throw new AssertionError(ex);
        } catch (IllegalArgumentException ex) {
            // A malformed percent escape, so the URL is not read as the success redirect.
            return new HashMap<>();
        }
    }


    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        if (isValidLogin(url)) {
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
            // Clearing history on the login page keeps Back from returning to earlier pages.
            view.clearHistory();
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Checks to see if the webview is on a valid login screen.
     *
     * @param url The current url
     * @return True if the url indicates login
     */
    boolean isValidLogin(String url) {
        // Reaching the redirected login URL counts as a login page, shown after a failed sign-in
        // attempt.
        boolean errorLoggingIn = url.equals(UrlBuilder.getLoginUrlRedirected(authUrl));
        return url.contains(Constants.LOGIN_URL) || errorLoggingIn;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
                                final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The blank page replaces the WebView's own error page before the activity shows its error
        // view.
        view.loadUrl("about:blank");
        mActivity.flipToError();
    }
}
