/*
 * Covers the More apps grid and the two screens it leads to. detail signs in, opens the grid from
 * the drawer, checks its three columns and four apps, taps one and rebuilds the started
 * MoreAppsDetailActivity; install taps the install button and returns the data URI of the view
 * intent it fires. Every test starts from detail, so each one signs in again.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.MoreAppsDetailActivity;
import com.hp.newsstand.activity.ZoomAblePreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

/**
 * More apps: the grid from the shipped list, an app's detail with its store link, and the
 * zoomable preview of its samples.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreAppsTest extends AppTestCase {

	/** Opens More apps from the drawer and taps the app at the position in the grid. */
	MoreAppsDetailActivity detail(int position) throws Exception {
		signIn("more@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) select(main, MainActivity.NavigationDrawerConstants.MORE_APPS).getView();
		shadowOf(grid).populateItems();
		assertEquals(3, grid.getNumColumns());
		assertEquals(Arrays.asList("Print Photos", "Scan to Phone", "Ink Checker", "Print Documents"), shownTexts(grid));
		shadowOf(grid).performItemClick(position);
		return Robolectric.buildActivity(MoreAppsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	String install(MoreAppsDetailActivity detail) {
		detail.findViewById(R.id.btn_install).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridOpensTheDetailWithMoreAndLess() throws Exception {
		MoreAppsDetailActivity detail = detail(0);
		View root = detail.getWindow().getDecorView();
		assertEquals("Print Photos", text(root, R.id.tv_app_name));
		assertEquals("Printing Apps Team", text(root, R.id.tv_provider));
		assertEquals("More", text(root, R.id.tv_more_less));
		// The toggle expands the description; a second of looper time lets the layout settle
		// before its line count is compared with its max lines.
		root.findViewById(R.id.tv_more_less).performClick();
		assertEquals("Less", text(root, R.id.tv_more_less));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView description = (TextView) root.findViewById(R.id.tv_app_description);
		assertTrue(description.getLineCount() <= description.getMaxLines());
	}

	@Test
	public void installOpensTheStoreOrElseTheUrl() throws Exception {
		assertEquals("market://details?id=com.example.printphotos", install(detail(0)));
		assertEquals("https://example.com/scan", install(detail(1)));
	}

	@Test
	public void sampleOpensThePreviewAtItAndATapCloses() throws Exception {
		MoreAppsDetailActivity detail = detail(0);
		// The detail holds three fragments, and fragment 1's preview gets its click listener only
		// once loaded, so the wait covers both.
		waitFor(() -> detail.getSupportFragmentManager().getFragments().size() == 3
				&& detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.iv_preview).hasOnClickListeners());
		detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.iv_preview).performClick();
		ZoomAblePreviewActivity preview = Robolectric.buildActivity(ZoomAblePreviewActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// Tapping the sample in fragment 1 opens the preview pager at page 1.
		assertEquals(1, preview.getViewPager().getCurrentItem());

		// The image is found by its url argument rather than by fragment position in the manager.
		View image = null;
		for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getString("url").endsWith("/moreapps-photo-2.png")) {
				image = f.getView().findViewById(R.id.iv_preview);
			}
		}
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap; the following second of
		// looper time lets the preview act on it and finish.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(preview.isFinishing());
	}
}
