/*
 * Checks the AnalyticsActivity choice in its two entry modes, chosen by the extras passed to open:
 * after sign-in through TutorialActivity.PARENT_ACTIVITY, and from Account through
 * AccountController.IS_FROM_ACCOUNT. The @Before step signs in and keeps the shared preferences so
 * each test can read what a button press stored. Where a choice leads is read from the shadow's
 * next started activity.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.KeyEvent;

import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.controller.AccountController;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.NSVersionPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The diagnostics choice after sign-in and from Account.
 */
public class DiagnosticsTest extends AppTestCase {

	private NSSharedPreferences preferences;

	@Before
	public void signedIn() throws Exception {
		signIn("ann@example.com");
		preferences = NSApplication.getInstance().getPreferences();
	}

	private static AnalyticsActivity open(Intent intent) {
		return Robolectric.buildActivity(AnalyticsActivity.class, intent).setup().get();
	}

	/** After sign-in: the choice is stored; a new version goes on to the tutorial, a known one to the main screen. */
	@Test
	public void choiceIsStoredAndTheNextScreenFollowsTheVersion() {
		Intent afterSignIn = new Intent().putExtra(TutorialActivity.PARENT_ACTIVITY, TutorialActivity.IncomingParent.Analytics);
		AnalyticsActivity activity = open(afterSignIn);
		// Masking with DISPLAY_HOME_AS_UP gives 0 when Up is hidden, which is what the
		// after-sign-in mode expects.
		assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		// With nothing stored yet, Deny starts checked.
		assertTrue(activity.getBtnDeny().isChecked());
		activity.getBtnAllow().performClick();
		assertTrue(preferences.isAnalyticsSet());
		assertTrue(preferences.isAnalyticsEnabled());
		assertTrue(activity.getBtnAllow().isChecked());
		assertFalse(activity.getBtnDeny().isChecked());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(TutorialActivity.IncomingParent.Analytics, next.getSerializableExtra(TutorialActivity.PARENT_ACTIVITY));
		// The allow path after sign-in also records the app version, 1.7 with code 7; the second
		// opening below depends on it being known.
		NSVersionPreferences version = NSApplication.getInstance().getVersionPreferences();
		assertEquals("1.7", version.getLastVersion());
		assertEquals(7, version.getVersionCode());
		assertTrue(activity.isFinishing());

		// Same intent again: Allow is now checked from the stored choice, and with the version
		// recorded the choice leads to MainActivity instead of the tutorial.
		activity = open(afterSignIn);
		assertTrue(activity.getBtnAllow().isChecked());
		activity.getBtnDeny().performClick();
		assertFalse(preferences.isAnalyticsEnabled());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** From Account the screen keeps Up, swallows the search key and only closes on a choice. */
	@Test
	public void fromAccountTheChoiceOnlyCloses() {
		AnalyticsActivity activity = open(new Intent().putExtra(AccountController.IS_FROM_ACCOUNT, true));
		ActionBar actionBar = activity.getActionBar();
		assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// A true result means the activity consumes the search key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));

		activity.getBtnAllow().performClick();
		assertTrue(preferences.isAnalyticsEnabled());
		assertTrue(activity.isFinishing());
		// From Account a choice finishes the screen without starting anything and without
		// recording the version.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", NSApplication.getInstance().getVersionPreferences().getLastVersion());
	}
}
