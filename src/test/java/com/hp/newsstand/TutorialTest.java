/*
 * Checks under Robolectric that the tutorial's go-to-printables button shows only on the third and
 * last page. Tapping it, or staying 60 seconds on that page, starts MainActivity, while backing
 * out before the delay ends starts nothing.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.views.StatefulViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The tutorial after the diagnostics choice.
 */
public class TutorialTest extends AppTestCase {

	private TutorialActivity open() {
		// visible() attaches and shows the activity's window, so that view visibility and clicks
		// behave as they do on screen.
		return Robolectric.buildActivity(TutorialActivity.class, new Intent().putExtra(TutorialActivity.PARENT_ACTIVITY,
				TutorialActivity.IncomingParent.Analytics)).setup().visible().get();
	}

	@Test
	public void buttonShowsOnTheLastPageAndOpensTheMainScreen() {
		TutorialActivity activity = open();
		StatefulViewPager pager = (StatefulViewPager) activity.findViewById(R.id.tutorial_view_pager);
		Button button = (Button) activity.findViewById(R.id.btn_go_to_printables);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(activity.getString(R.string.tutorial_browse_all_printables), button.getText().toString());
		assertEquals(View.GONE, button.getVisibility());

		pager.setCurrentItem(2);
		// setCurrentItem(int) smooth-scrolls, so a second of main-looper time is idled to let the
		// scroll and its page-change callbacks finish before visibility is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, button.getVisibility());
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		button.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After the tap, running past the 60-second delay starts no second MainActivity.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Each time the tutorial is shown, not only the first. */
	@Test
	public void sixtySecondsOnTheLastPageOpenTheMainScreen() {
		// Runs twice on two new activities, so the delay is checked on more than the first
		// showing.
		for (int run = 0; run < 2; run++) {
			TutorialActivity activity = open();
			((StatefulViewPager) activity.findViewById(R.id.tutorial_view_pager)).setCurrentItem(2);
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
			assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void leavingTheLastPageByBackOpensNothingLater() {
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
		TutorialActivity activity = controller.get();
		((StatefulViewPager) activity.findViewById(R.id.tutorial_view_pager)).setCurrentItem(2);
		activity.onBackPressed();
		// The activity is taken through pause, stop and destroy before the clock passes 60
		// seconds. Nothing started afterwards shows that the pending open did not survive leaving.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
