/*
 * Robolectric tests of the account screen, run against the local test server that AppTestCase
 * starts. They cover sign-out with its confirmation dialog, the legal, diagnostics and support
 * screens, the account settings page that opens only when the stored app version matches, the
 * back-press flow after that page saves, and the offline error with retry. Each test signs in
 * first. The private helpers open the account entry, fetch the latest dialog, follow a started
 * intent into a GenericWebViewActivity and read its web view's last URL. Sign-out is checked both
 * at the server and in the local preferences.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.GenericWebViewActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.SplashActivity;
import com.hp.newsstand.controller.AccountController;
import com.hp.newsstand.util.AppVersion;
import com.hp.newsstand.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Issue 14: the account screen and the web pages.
 */
public class AccountTest extends AppTestCase {
	private static final String EMAIL = "ann@example.com";

	private MainActivity openAccount() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		select(main, MainActivity.NavigationDrawerConstants.ACCOUNT);
		return main;
	}

	/**
	 * The main looper is idled first so that a dialog posted by the preceding click has been shown
	 * before the latest one is fetched.
	 */
	private static AlertDialog shownDialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The tests expect 200 while the token is valid and 401 once sign-out has reached the server.
	 */
	private static int userStatus(String token) throws Exception {
		return http("GET", Constants.USER_INFO_URL, "Bearer " + token, null).getResponseCode();
	}

	/**
	 * The server is polled through waitFor because the revocation arrives asynchronously. The
	 * wizard must start as a new task that clears the old one.
	 */
	private static void assertSignedOutToWizard(MainActivity main, String token) throws Exception {
		waitFor(() -> userStatus(token) == 401);
		assertFalse(NSApplication.getInstance().getPreferences().hasAccessToken());
		Intent wizard = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, wizard.getFlags());
	}

	/**
	 * Robolectric only records started intents, so the page activity is built here from the intent
	 * MainActivity just started.
	 */
	private static GenericWebViewActivity follow(MainActivity main) {
		return Robolectric.buildActivity(GenericWebViewActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private static String loadedUrl(GenericWebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.wv_generic)).getLastLoadedUrl();
	}

	@Test
	public void signOutAsksThenEndsTheSessionAndOpensTheWizard() throws Exception {
		String token = signIn(EMAIL);
		MainActivity main = openAccount();
		assertEquals(EMAIL, ((android.widget.TextView) main.findViewById(R.id.tv_user_email)).getText().toString());

		main.findViewById(R.id.btn_logout).performClick();
		// The negative button keeps the session: the token still gets 200 and no activity starts.
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(200, userStatus(token));
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.btn_logout).performClick();
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSignedOutToWizard(main, token);
	}

	@Test
	public void legalSupportAndDiagnosticsOpenTheirScreens() throws Exception {
		signIn(EMAIL);
		MainActivity main = openAccount();

		main.findViewById(R.id.tv_legal).performClick();
		GenericWebViewActivity legal = follow(main);
		assertEquals(main.getString(R.string.account_lbl_legal), legal.getTitle().toString());
		assertEquals(Constants.getLegalUrl(), loadedUrl(legal));

		main.findViewById(R.id.tv_diagnostics).performClick();
		Intent diagnostics = shadowOf(main).getNextStartedActivity();
		assertEquals(AnalyticsActivity.class.getName(), diagnostics.getComponent().getClassName());
		// The diagnostics screen is told it was opened from the account screen.
		assertEquals(true, diagnostics.getBooleanExtra(AccountController.IS_FROM_ACCOUNT, false));

		select(main, MainActivity.NavigationDrawerConstants.SUPPORT);
		assertEquals(main.getString(R.string.lbl_support), main.getActionBar().getTitle().toString());
		assertEquals(Constants.getSupportUrl(),
				shadowOf((WebView) main.findViewById(R.id.wv_generic)).getLastLoadedUrl());
	}

	@Test
	public void changeAccountSettingsOpensThePageOnlyForTheStoredVersion() throws Exception {
		String token = signIn(EMAIL);
		Context context = RuntimeEnvironment.getApplication();
		// The last stored version equals the running one, so the account settings page opens with
		// a URL built from the token.
		NSApplication.getInstance().getVersionPreferences().setLastVersion(new AppVersion(context).getActualVersion());
		MainActivity main = openAccount();
		main.findViewById(R.id.tv_change_account).performClick();
		GenericWebViewActivity page = follow(main);
		assertEquals(Constants.getAccountSettingUrl(token), loadedUrl(page));
		assertEquals(main.getString(R.string.account_title), page.getTitle().toString());

		// With an older stored version the page does not open. A login-required dialog appears
		// instead, and its positive button signs out.
		NSApplication.getInstance().getVersionPreferences().setLastVersion("0.1");
		main.findViewById(R.id.tv_change_account).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog message = shownDialog();
		assertEquals(main.getString(R.string.login_required_alert_msg), shadowOf(message).getMessage().toString());
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSignedOutToWizard(main, token);
	}

	@Test
	public void afterTheAccountPageSavedBackSignsOutAndTellsOnce() throws Exception {
		String token = signIn(EMAIL);
		NSApplication.getInstance().getVersionPreferences()
				.setLastVersion(new AppVersion(RuntimeEnvironment.getApplication()).getActualVersion());
		MainActivity main = openAccount();
		main.findViewById(R.id.tv_change_account).performClick();
		GenericWebViewActivity page = follow(main);
		WebView webView = (WebView) page.findViewById(R.id.wv_generic);

		// The browser's part: the form posts and the server redirects to its completion page.
		String saved = http("POST", loadedUrl(page), null, "country=FR").getHeaderField("Location");
		// Feeding the completion URL to the web view's client makes it call savedUserData on the
		// page activity.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.SERVER + saved);

		page.onBackPressed();
		AlertDialog message = shownDialog();
		assertEquals(page.getString(R.string.change_account_alert_msg), shadowOf(message).getMessage().toString());
		// The dialog count is noted so the second back press can be shown to add no dialog.
		int shown = ShadowAlertDialog.getShownDialogs().size();
		page.onBackPressed();
		shownDialog();
		// A second back press neither finishes the page nor shows the message again, while the
		// session still ends at the server.
		assertFalse(page.isFinishing());
		assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());
		waitFor(() -> userStatus(token) == 401);
		assertFalse(NSApplication.getInstance().getPreferences().hasAccessToken());

		// Only the neutral button moves on, and it leads to the splash screen.
		message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(SplashActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlinePageShowsTheErrorAndRetryLoadsIt() throws Exception {
		signIn(EMAIL);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Setting the active network to null makes the app see no connection. Flipper child 1 is
		// then the error view, and no URL has been loaded.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class)
				.putExtra("page", GenericWebViewActivity.Pages.Legal)
				.putExtra("analytics", com.hp.newsstand.util.NSAnalytics.PiwikScreen.Legal);
		GenericWebViewActivity page = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) page.findViewById(R.id.main_flipper);
		assertEquals(1, flipper.getDisplayedChild());
		assertNull(loadedUrl(page));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		page.findViewById(R.id.retry).performClick();
		// With the network back, retry flips to child 0 and loads the legal page.
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(Constants.getLegalUrl(), loadedUrl(page));

		// Cleared preferences remove the token. The same intent then makes the page start another
		// activity rather than load.
		NSApplication.getInstance().getPreferences().clear();
		GenericWebViewActivity signedOut = Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup().get();
		assertNotNull(shadowOf(signedOut).getNextStartedActivity());
	}
}
