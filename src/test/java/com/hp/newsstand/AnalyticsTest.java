/*
 * Checks that usage hits reach the tracking endpoint only after diagnostics are allowed. The test
 * signs in, opens the account entry and pauses the main screen. It then opens the diagnostics
 * screen twice, choosing deny and then allow. After resuming and picking another drawer entry, it
 * waits for the server to record hits and compares them with the exact expected set.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.MainActivity.NavigationDrawerConstants;
import com.hp.newsstand.fragment.AccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Usage hits reach the tracking service only while the user allows diagnostics.
 */
public class AnalyticsTest extends AppTestCase {

	@Test
	public void viewsAndEventsAreSentOnlyOnceDiagnosticsAreAllowed() throws Exception {
		signIn("ann@example.com");
		ActivityController<MainActivity> main = MainScreenTest.start();
		select(main.get(), NavigationDrawerConstants.ACCOUNT);
		AccountFragment account = (AccountFragment) MainScreenTest.container(main.get());
		// The main activity is paused and stopped as it would be while the diagnostics screen
		// covers it.
		main.pause().stop();
		// Deny comes first, so anything sent before allow would show up as an extra hit.
		for (int choice : new int[] { R.id.check_deny, R.id.check_allow }) {
			account.getRootView().findViewById(R.id.tv_diagnostics).performClick();
			Intent diagnostics = shadowOf(main.get()).getNextStartedActivity();
			AnalyticsActivity analytics = Robolectric.buildActivity(AnalyticsActivity.class, diagnostics).setup().get();
			analytics.findViewById(choice).performClick();
		}
		main.restart().resume();
		select(main.get(), NavigationDrawerConstants.MORE_APPS);

		// The set comparison ignores order. The separate size check of 5 catches duplicate hits
		// that the set would hide.
		waitFor(() -> server.hits().size() >= 5);
		assertEquals(new HashSet<>(Arrays.asList(
				Map.of("type", "event", "screen", "Diagnostics", "category", "Diagnostics", "action", "Send"),
				Map.of("type", "view", "screen", "Content Holder"),
				Map.of("type", "view", "screen", "Account"),
				Map.of("type", "event", "screen", "Content Holder", "category", "Hamburguer", "action", "MORE_APPS"),
				Map.of("type", "view", "screen", "More Apps"))), new HashSet<>(server.hits()));
		assertEquals(5, server.hits().size());
	}
}
