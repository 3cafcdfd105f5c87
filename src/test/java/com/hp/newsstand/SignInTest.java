/*
 * Drives the welcome wizard, the login web view and the splash screen's skip rule under
 * Robolectric, against the HTTP server the test base runs. tapSignIn and nextStarted are the
 * shared steps: one builds SplashActivity and taps Sign in on the last page, the other polls until
 * an activity start appears. Each test then checks which activity is started next, whether the
 * wizard's paging is locked, and what was written to the application's shared preferences, which
 * carry the signed-in user and token from one step to the next.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.LoginActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.SplashActivity;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.UrlBuilder;
import com.hp.newsstand.views.StatefulViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The welcome wizard and the sign-in through the web page, as a new user meets them.
 */
public class SignInTest extends AppTestCase {

	/** Waits until the activity has started another and returns its intent. */
	private static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda keep what it polled, because a lambda may only
		// capture effectively final locals. getNextStartedActivity takes the intent off the
		// shadow's queue, so it has to be kept from the same poll that found it.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Sends a move event to the pager's own touch listener. A listener that returns false has not
	 * consumed the move, so true here means the pager still pages and false means paging is
	 * locked.
	 */
	private static boolean swipes(StatefulViewPager pager) {
		return !pager.onTouch(pager, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
	}

	/** Opens the wizard, swipes to its last page and taps Sign in there. */
	private SplashActivity tapSignIn() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StatefulViewPager pager = splash.getSplashViewPager();
		// Five pages, so index 4 is the last one; passing false jumps straight there without a
		// smooth scroll.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4, false);
		// Runs the main looper's posted work so the page change has taken effect before the button
		// is looked up.
		ShadowLooper.idleMainLooper();
		pager.findViewById(R.id.btn_sign_in).performClick();
		return splash;
	}

	/** The wizard's sign-in through the stub's web page ends on the diagnostics choice. */
	@Test
	public void signInFromTheWizardStoresTheUserAndOpensDiagnostics() throws Exception {
		SplashActivity splash = tapSignIn();
		// Paging is locked as soon as Sign in is tapped, before any activity has been started.
		assertFalse(swipes(splash.getSplashViewPager()));
		Intent intent = nextStarted(splash);
		// Once LoginActivity is on its way, the button flipper is back on its first child.
		assertEquals(0, ((ViewFlipper) splash.getSplashViewPager().findViewById(R.id.btn_flipper)).getDisplayedChild());
		String authUrl = Constants.SERVER + "/webauth";
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The auth URL (base plus /webauth) is both passed to LoginActivity as the config_url
		// extra and stored in the preferences.
		assertEquals(authUrl, intent.getStringExtra("config_url"));
		assertEquals(authUrl, NSApplication.getInstance().getPreferences().getWebAuthUrl());
		// Paging is unlocked again after the start.
		assertTrue(swipes(splash.getSplashViewPager()));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		WebView webView = login.getNsWebView();
		// LoginActivity opens the login URL built from the auth URL passed in the intent.
		assertEquals(UrlBuilder.getLoginUrl(authUrl), shadowOf(webView).getLastLoadedUrl());
		// The browser's part: submit the sign-in form and follow its redirect into the app's client.
		String location = http("POST", "/webauth/login", null, "email=ann@example.com").getHeaderField("Location");
		// Handing the redirect's Location to shouldOverrideUrlLoading plays the web view following
		// it. True means the client took the URL itself instead of letting the page load.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));

		// Accepting the redirect starts AnalyticsActivity and finishes LoginActivity.
		intent = nextStarted(login);
		assertEquals(AnalyticsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(login.isFinishing());
		NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
		assertEquals("ann@example.com", preferences.getUser().getEmailAddress());
		// The stored access token is accepted by the server as a Bearer token on the user-info
		// URL.
		assertEquals(200, http("GET", Constants.USER_INFO_URL, "Bearer " + preferences.getAccessToken(), null).getResponseCode());
		assertTrue(preferences.getMustRequestPrinters());
	}

	@Test
	public void serverDownShowsTheErrorAndUnlocksPaging() {
		// With the server stopped, the request that Sign in starts cannot be answered.
		server.stop();
		SplashActivity splash = tapSignIn();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(splash.getString(R.string.error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the failure, paging is free again and no activity has been started.
		assertTrue(swipes(splash.getSplashViewPager()));
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Tapping the dialog's positive button and idling leaves the fragment back stack empty.
		assertEquals(0, splash.getFragmentManager().getBackStackEntryCount());
	}

	/** The wizard's pages come back after the activity is recreated, and sign-in still works. */
	@Test
	public void recreatedWizardStillSignsIn() {
		// recreate() destroys the activity and builds it again from its saved state, as a
		// configuration change would.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
		splash.getSplashViewPager().findViewById(R.id.btn_sign_in).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	/** Only a success redirect to the auth URL is taken; a refused token shows the retry view. */
	@Test
	public void failedRedirectsAndTokensStayInTheLoginPage() {
		String authUrl = Constants.SERVER + "/webauth";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("config_url", authUrl)).setup().get();
		WebView webView = login.getNsWebView();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.main_flipper);

		// Each of these is left to the web view (false): a status other than WEBAUTH_3001, the
		// redirected form of the login URL, and a 3001 redirect whose authcode is not valid
		// percent-encoding (%zz).
		assertFalse(client.shouldOverrideUrlLoading(webView, Constants.AUTH_URL + "?webauthstatus=WEBAUTH_1001&authcode=x"));
		assertFalse(client.shouldOverrideUrlLoading(webView, UrlBuilder.getLoginUrlRedirected(authUrl)));
		assertFalse(client.shouldOverrideUrlLoading(webView, Constants.AUTH_URL + "?webauthstatus=WEBAUTH_3001&authcode=%zz"));

		// A well-formed 3001 redirect is taken. Its code "unknown" is one the server never issued,
		// so the token exchange fails and the flipper moves to child 1.
		assertTrue(client.shouldOverrideUrlLoading(webView, Constants.AUTH_URL + "?webauthstatus=WEBAUTH_3001&authcode=unknown"));
		waitFor(() -> flipper.getDisplayedChild() == 1);
		assertFalse(NSApplication.getInstance().getPreferences().hasUserSaved());
		assertNull(shadowOf(login).getNextStartedActivity());

		// A connection error while loading the login URL; the retry button then flips back to
		// child 0 and reloads that URL after clearing both the cache and the history.
		client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "down", UrlBuilder.getLoginUrl(authUrl));
		login.findViewById(R.id.retry).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(UrlBuilder.getLoginUrl(authUrl), shadowOf(webView).getLastLoadedUrl());
		assertTrue(shadowOf(webView).wasClearCacheCalled());
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	/** A signed-in user of version code 7 or more skips the wizard; anyone else starts clean. */
	@Test
	public void signedInUserSkipsTheWizard() throws Exception {
		NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
		signIn("ann@example.com");
		// With last version code 6, the splash screen starts nothing and the saved access token is
		// gone, so the next case has to sign in again.
		NSApplication.getInstance().getVersionPreferences().setLastVersionCode(6);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(preferences.hasAccessToken());

		signIn("ann@example.com");
		// From version code 7, a signed-in user goes straight to AnalyticsActivity.
		NSApplication.getInstance().getVersionPreferences().setLastVersionCode(7);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(AnalyticsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The same token and version code are still in place here. With analytics turned off, the
		// user goes to MainActivity instead, and the user stays saved.
		preferences.setAnalyticsEnabled(false);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(preferences.getUser());
	}
}
