/*
 * Wraps Volley requests whose JSON responses are parsed with Gson into either a Class or a Type,
 * and builds the headers for each call: JSON accept and content type first, then either Basic auth
 * from a login token or Bearer auth plus a language header read from the app preferences, then any
 * extra headers. Every constructor funnels into the seven-argument one, which sets a one-minute,
 * no-retry policy and the cache flag. Volley calls getHeaders, getBody and parseNetworkResponse on
 * its network thread and deliverResponse on the main thread. setLoginToken and setExtraHeaders
 * should therefore be called before the request is added to a queue.
 */
package com.hp.newsstand.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.model.User;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Extends {@link Request} to allow for a base set of headers included in every request.
 *
 */
public class NSRequest<T> extends Request<T> {
    public static final String AUTHORIZATION = "Authorization";
    // HTTP Basic Auth
    public static final String BASIC = "Basic %s";
    /**
     * Both templates are filled by String.format in getHeaders; with token abc, BEARER gives
     * "Bearer abc".
     */
    public static final String BEARER = "Bearer %s";
    Gson gson = new Gson();
    Class<T> clazz;
    Type type;
    Response.Listener<T> listener;
    byte[] body;
    Map<? extends String, ? extends String> extraHeaders;
    /**
     * When set, getHeaders sends Basic auth with this value and skips reading the user and access
     * token from preferences.
     */
    String mLoginToken;

    public NSRequest(int method, String url, Class<T> clazz, Type type,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener, boolean useCache) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.type = type;
        this.listener = successListener;
        // Tagging with the URL lets all requests for one URL be cancelled together through
        // RequestQueue.cancelAll(url).
        setTag(url);
        // Timeout is 60000 ms and the request is attempted once: retry rethrows the error, so
        // Volley hands the failure to the error listener instead of trying again.
        setRetryPolicy(new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                // 1 min
                return (int) TimeUnit.MINUTES.toMillis(1);
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // The shorter constructors pass false here, which turns off Volley's default caching
        // unless the caller asks for it.
        setShouldCache(useCache);
    }

    public NSRequest(int method, String url, Class<T> clazz, Type type,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener) {
        this(method, url, clazz, type, successListener, errorListener, false);
    }

    public NSRequest(int method, String url, Class<T> clazz,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener) {
        // Resolves to the Class-plus-useCache constructor below, which passes a null Type.
        this(method, url, clazz, successListener, errorListener, false);
    }

    public NSRequest(int method, String url, Class<T> clazz,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener, boolean useCache) {
        this(method, url, clazz, null, successListener, errorListener, useCache);
    }

    public NSRequest(int method, String url, byte[] body,
                     Map<? extends String, ? extends String> headers, Class<T> clazz,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener) {
        this(method, url, body, headers, clazz, successListener, errorListener, false);
    }

    public NSRequest(int method, String url, byte[] body,
                     Map<? extends String, ? extends String> headers, Class<T> clazz,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener, boolean useCache) {
        // The headers are stored as extraHeaders rather than base headers, so getHeaders merges
        // them last.
        this(method, url, clazz, null, successListener, errorListener, useCache);
        this.body = body;
        this.extraHeaders = headers;
    }

    public NSRequest(String url, Class<T> clazz,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener) {
        this(url, clazz, successListener, errorListener, false);
    }

    public NSRequest(String url, Class<T> clazz,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener, boolean useCache) {
        this(Method.GET, url, clazz, null, successListener, errorListener, useCache);
    }

    public NSRequest(String url, Type type,
                     Response.Listener<T> successListener,
                     Response.ErrorListener errorListener) {
        this(url, type, successListener, errorListener, false);
    }

    public NSRequest(String url, Type type, Response.Listener<T> successListener,
                     Response.ErrorListener errorListener, boolean useCache) {
        // A null Class makes parseNetworkResponse fall back to this Type, for generic targets that
        // a Class cannot express.
        this(Method.GET, url, null, type, successListener, errorListener, useCache);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response<T> parsed = null;
        try {

            // Decodes the body with the charset named in the response's Content-Type header.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            T result = null;
            // clazz wins when both are set; the Type constructors leave it null.
            if (clazz != null) {
                result = gson.fromJson(json, clazz);
            } else {
                result = gson.fromJson(json, type);
            }

            // The cache entry comes from the response headers and is only used when shouldCache is
            // on.
            parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Both an unknown charset and malformed JSON become a ParseError, which reaches the
            // error listener.
            parsed = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;

    }

    @Override
    protected void deliverResponse(T response) {
        // With a null success listener the parsed result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null unless a body constructor was used, so those requests send no body.
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> params = new HashMap<>();
        params.put("accept", "application/json");
        params.put("Content-type", "application/json");


        // The login task sets this on the token request, before any access token has been saved.
        if (mLoginToken != null) {
            params.put(AUTHORIZATION, String.format(BASIC, mLoginToken));
        } else {
            try {
                User user = NSApplication.getInstance().getPreferences().getUser();
                if (user != null) {
                    // For example, language en and country US give "en-US"; the header is left out
                    // when no user is stored.
                    params.put("ACCEPT_LANGUAGE", String.format("%s-%s", Locale.getDefault()
                            .getLanguage(), user.getCountry()));
                }

                String accessToken = NSApplication.getInstance().getPreferences().getAccessToken();
                params.put(AUTHORIZATION, String.format(BEARER, accessToken));
            } catch (Exception e) {
                // A failure while reading preferences aborts every request except the login URL,
                // which goes on with whatever headers were already set.
                if (!Constants.GET_LOGIN_URL.equalsIgnoreCase(getUrl())) {
                    throw new AuthFailureError("token is null", e);
                }
            }
        }
        // Applied after the base headers, so a key here replaces a base header with the exact same
        // (case-sensitive) key.
        if (extraHeaders != null) {
            params.putAll(extraHeaders);
        }
        return params;
    }

    /**
     * The field keeps the caller's map, so later changes to it show up in headers built
     * afterwards.
     */
    public void setExtraHeaders(Map<? extends String, ? extends String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public void setLoginToken(String requestToken) {
        this.mLoginToken = requestToken;
    }

    /**
     * The access token is read once, at call time, so later changes to preferences do not affect
     * this request's header. It runs on the application's RequestQueue and its response is ignored.
     */
    public static void executeLogoutRequest(String logoutUrl) {
        try {
            final String finalAccessToken = NSApplication.getInstance()
                    .getPreferences().getAccessToken();
            // The null error listener means failures of this request are not reported.
            Request<Object> logoutRequest = new Request<Object>(Method.GET,
                    UrlBuilder.getLogoutUrl(logoutUrl), null) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(AUTHORIZATION, String.format(BEARER, finalAccessToken));
                    return headers;
                }

                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    // Reports success with no cache entry, whatever the body holds.
                    return Response.success(null, null);
                }

                @Override
                protected void deliverResponse(Object response) {

                }
            };

            NSApplication.getInstance().getRequestQueue().add(logoutRequest);
        } catch (Exception e) {
            // Any failure while reading the token is logged, and then no logout request is queued.
            Log.e("Request", "token is null", e);
        }
    }
}
