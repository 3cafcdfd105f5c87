/*
 * Holds the process-wide application instance and lazily builds shared services: a Volley request
 * queue over an Apache HTTP client, two preference stores, and the environment code read from
 * assets. onCreate stores the instance in mApplication, so getInstance returns null until the
 * framework has created the application. Each getter builds its object on first call and returns
 * the same one afterwards, without synchronization. The current activity reference is set from
 * outside and only stored here.
 */
package com.hp.newsstand;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.hp.newsstand.activity.BaseFragmentActivity;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.NSVersionPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NSApplication extends Application {
	public static final int PROD = 4;
	/**
	 * Environment codes; getEnvironment returns the integer read from the properties file, and
	 * PROD only when that file cannot be read.
	 */
	public final static int DEV = 1, REF = 2, STG = 3;
	RequestQueue mRequestQueue;
	NSSharedPreferences mSharedPreferences;
	NSVersionPreferences versionPreferences;
	/**
	 * Zero means not read yet. getEnvironment loads the value once from assets and caches it for
	 * the whole process.
	 */
	private static int ENVIRONMENT = 0;

	public static synchronized NSApplication getInstance() {
		return mApplication;
	}

	static NSApplication mApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
	}	

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// HttpClientStack sends Volley requests through the client built by getNewHttpClient,
			// whose thread-safe connection manager is shared by the queue's worker threads.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HttpClientStack(getNewHttpClient()));
		}
		return mRequestQueue;
	}

	public NSSharedPreferences getPreferences() {
		if (mSharedPreferences == null) {
			mSharedPreferences = new NSSharedPreferences(getApplicationContext());
		}
		return mSharedPreferences;
	}	
	
	public NSVersionPreferences getVersionPreferences() {
		if (versionPreferences == null) {
			versionPreferences = new NSVersionPreferences(getApplicationContext());
		}
		return versionPreferences;
	}	
	
	public boolean isAlreadyLoggedIn() {
		// Both a saved access token and a saved user are required; either one alone counts as
		// logged out.
		return getPreferences().hasAccessToken() && getPreferences().hasUserSaved();
	}

	HttpClient getNewHttpClient() {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		// The strict verifier rejects HTTPS certificates whose names do not match the requested
		// host.
		sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		// A thread-safe manager lets several threads run requests on this one client at the same
		// time.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

		return new DefaultHttpClient(ccm, params);
	}

	private BaseFragmentActivity currentActivity;

	public void setCurrentActivity(BaseFragmentActivity currentActivity) {
		this.currentActivity = currentActivity;			
	}

	public int getEnvironment() {
		// Only a failure to read the asset falls back to PROD. For example, a file containing
		// environment=3 caches STG for every later call.
		if(ENVIRONMENT <= 0){
			try (InputStream is = getAssets().open("environment.properties")) {
				Properties properties = new Properties();
				properties.load(is);
				String environmentValue = properties.getProperty("environment");
				NSApplication.ENVIRONMENT = Integer.valueOf(environmentValue);
			} catch (IOException e) {
				NSApplication.ENVIRONMENT = PROD;
			}
		}
		return NSApplication.ENVIRONMENT;
	}

	public BaseFragmentActivity getCurrentActivity() {
		return currentActivity;
	}

}
