/*
 * Finds the app's single launcher activity through the package manager, starts it with the
 * launcher intent and checks that it is the sunset notice with no way further into the app. The
 * shown texts are printed and a screenshot is saved, so a run shows the screen as a user sees it.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.hp.newsstand.activity.SunsetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start: the launcher's way into the app. Also the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest extends AppTestCase {

	@Test
	public void launcherOpensTheSunsetNoticeWithoutAWayOn() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Restricting the intent to the app's own package keeps other installed launchers out of
		// the expected count of one.
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		String name = launchers.get(0).activityInfo.name;
		// The class is loaded by the name the package manager reports, so the test follows
		// whatever the manifest declares as launcher.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);

		Activity activity = Robolectric.buildActivity(launcher, main.setClassName(
				RuntimeEnvironment.getApplication(), name)).setup().get();

		List<String> texts = shownTexts(activity.getWindow().getDecorView());
		System.out.println("Launched " + name + "; the screen shows:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		screenshot(activity, "launch");

		assertTrue(activity instanceof SunsetActivity);
		SunsetActivity sunset = (SunsetActivity) activity;
		// The checkbox and button are both gone and no activity is started, so the notice offers
		// no way on.
		assertEquals(View.GONE, sunset.getSunsetCheckBox().getVisibility());
		assertEquals(View.GONE, sunset.getSunsetButton().getVisibility());
		assertTrue(texts.contains(sunset.getSunsetTitle().getText().toString()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
