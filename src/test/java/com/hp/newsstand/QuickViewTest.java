/*
 * Drives the quick view screen from the catalog against the test server, one test per branch.
 * start() signs in, optionally claims a printer, builds the main activity and lays out the catalog
 * rows. open() then taps one app's thumbnail and builds QuickViewActivity from the intent that tap
 * started, so tests must call start() before open(). Each test reads the left and right button
 * labels, which depend on whether a printer is set and whether it is compatible. It then checks
 * the outcome through the server's recorded print jobs, the dialog text shown, or the activity
 * that a button starts.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.PrintersActivity;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.activity.ZoomAblePreviewActivity;
import com.hp.newsstand.controller.ImagePagerFragmentController;
import com.hp.newsstand.fragment.CatalogFragment;
import com.hp.newsstand.fragment.ItemCatalogFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSLruImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stubs.StubServer;

/**
 * Quick view of a printable opened from the catalog: the printer branches, print latest, schedule
 * it, samples and the error paths.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuickViewTest extends AppTestCase {

	/**
	 * Set by start() and read by open() and tapForDialog(), so each test calls start() first.
	 */
	MainActivity main;
	/**
	 * Bearer token of the signed-in account, reused for direct HTTP calls to the server.
	 */
	String token;

	/** Signs in with the printer of the claim code (none when null) and shows the catalog. */
	void start(String claimCode) throws IOException {
		token = signIn("qv@example.com");
		if (claimCode != null) {
			claimPrinter(token, claimCode);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CatalogFragment catalog = (CatalogFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// The catalog loads asynchronously; populateItems() then lays out the list rows so that
		// the ItemCatalogFragment pages open() searches exist.
		waitFor(() -> catalog.getViewFlipper().getDisplayedChild() == 1);
		shadowOf(catalog.getCatalogListView()).populateItems();
	}

	/** Taps the app in a catalog pager and opens the quick view that it starts. */
	QuickViewActivity open(String appId) {
		// Picks the first ItemCatalogFragment whose APP argument carries the id; if none matches,
		// nothing is clicked.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ItemCatalogFragment
					&& ((App) f.getArguments().getSerializable(ItemCatalogFragment.APP)).getAppId().equals(appId)) {
				f.getView().findViewById(R.id.iv_thumb).performClick();
				break;
			}
		}
		QuickViewActivity quickView = Robolectric.buildActivity(QuickViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Returns once details have loaded (button flipper on child 1) or the failure view is up
		// (view flipper on child 2), which detailFailureShowsRetryWhichReloads expects.
		waitFor(() -> quickView.getBtnsFlipper().getDisplayedChild() == 1 || quickView.getViewFlipper().getDisplayedChild() == 2);
		return quickView;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the view and waits for a dialog that shows the message. */
	void tapForDialog(View view, int message) {
		view.performClick();
		String shown = main.getString(message);
		// The reply arrives asynchronously, so this polls until the newest dialog's decor view
		// contains the resolved message text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(shown));
	}

	/**
	 * Clicks the button and returns the class name of the activity it started;
	 * getNextStartedActivity() consumes that intent.
	 */
	String startedActivity(QuickViewActivity quickView, int button) {
		quickView.findViewById(button).performClick();
		return shadowOf(quickView).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void printLatestSendsTheEditionAndSamplesOpenThePreview() throws Exception {
		start("off200");
		QuickViewActivity quickView = open("daily-sudoku");
		assertEquals("Schedule it", text(quickView.getRootView(), R.id.btn_right));

		// The claimed printer has id p-1002, so the single recorded job must name it together with
		// the app.
		tapForDialog(quickView.findViewById(R.id.btn_left), R.string.quickv_print_last_success_lbl);
		assertEquals(1, server.printJobs().size());
		assertEquals("daily-sudoku", server.printJobs().get(0).get("appid"));
		assertEquals("p-1002", server.printJobs().get(0).get("printerid"));

		// The second fragment holds the sample pager. Its click listener is attached later, so the
		// test waits for it before clicking.
		View sample = quickView.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.iv_preview);
		waitFor(() -> sample.hasOnClickListeners());
		sample.performClick();
		Intent preview = shadowOf(quickView).getNextStartedActivity();
		assertEquals(ZoomAblePreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The default 0 differs from the expected 1, so a missing extra fails the check.
		assertEquals(1, preview.getIntExtra(ZoomAblePreviewActivity.SELECTED_INDEX, 0));

		// Two samples: a swipe that starts on one leaves the pager where it is.
		View pager = quickView.findViewById(R.id.view_pager);
		// One DOWN and four MOVE events, 10 ms apart, at 0.80, 0.65, 0.50, 0.35 and 0.20 of the
		// width. That is a leftward drag of 60% of the pager, with no UP event.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					pager.getWidth() * (0.8f - i * 0.15f), pager.getHeight() / 2f, 0));
		}
		assertEquals(0, pager.getScrollX());
	}

	@Test
	public void scheduleItAddsTheAppAndOpensItsSettings() throws Exception {
		start("off200");
		QuickViewActivity quickView = open("morning-news");
		tapForDialog(quickView.findViewById(R.id.btn_right), R.string.quickv_subscription_success_lbl);
		assertEquals(main.getString(R.string.quickv_title_settings), quickView.getTitle());
		assertEquals("Morning Headlines", text(quickView.getRootView(), R.id.tv_printable_name_settings));
		// The app-by-printer list on the server must now contain the quoted app id, proving the
		// subscription was stored.
		assertTrue(read(http("GET", Constants.makeAppByPrinterUrl("p-1002"), "Bearer " + token, null)).contains("\"morning-news\""));
	}

	@Test
	public void withoutPrinterTheLeftButtonAddsOne() throws Exception {
		start(null);
		QuickViewActivity quickView = open("coloring-fun");
		assertEquals("Add printer", text(quickView.getRootView(), R.id.btn_left));
		assertEquals(View.GONE, quickView.findViewById(R.id.btn_right).getVisibility());
		assertEquals(AddPrinterActivity.class.getName(), startedActivity(quickView, R.id.btn_left));
	}

	@Test
	public void printerGoneMeanwhileTheLeftButtonAddsOne() throws Exception {
		start("off200");
		QuickViewActivity quickView = open("daily-sudoku");
		// Clears the default printer only locally, after the buttons were set up for a printer.
		NSApplication.getInstance().getPreferences().clearDefaultPrinter();
		assertEquals(AddPrinterActivity.class.getName(), startedActivity(quickView, R.id.btn_left));
		// No assertion follows: the test only requires that this tap does not throw.
		quickView.findViewById(R.id.btn_right).performClick();
	}

	@Test
	public void incompatiblePrinterLeadsToPrintersAndTellsTheBanner() throws Exception {
		// This printer's claim code makes coloring-fun incompatible, which shows in both the
		// button label and the main screen's printer banner.
		start("stu300");
		QuickViewActivity quickView = open("coloring-fun");
		assertEquals("Printers", text(quickView.getRootView(), R.id.btn_left));
		assertEquals(main.getString(R.string.err_app_is_not_compatible_printer), text(main.getWindow().getDecorView(), R.id.tv_default_printer));
		assertEquals(PrintersActivity.class.getName(), startedActivity(quickView, R.id.btn_left));
	}

	@Test
	public void printLatestWithoutEditionOrServer() throws Exception {
		start("off200");
		QuickViewActivity quickView = open("crossword-weekly");
		// crossword-weekly has no latest edition. After the server stops, the same tap reports the
		// connection error instead, and neither tap records a print job.
		tapForDialog(quickView.findViewById(R.id.btn_left), R.string.quickv_sorry_last_ed_not_avail_lbl);
		server.stop();
		tapForDialog(quickView.findViewById(R.id.btn_left), R.string.you_must_connect);
		assertEquals(0, server.printJobs().size());
	}

	@Test
	public void scheduleRefusedShowsTheScheduleError() throws Exception {
		start("off200");
		QuickViewActivity quickView = open("recipe-card");
		// The printer is removed from the account elsewhere meanwhile.
		http("GET", String.format(Constants.REMOVE_PRINTER_URL, "p-1002", "qv@example.com"), "Bearer " + token, null);
		tapForDialog(quickView.findViewById(R.id.btn_right), R.string.quickv_subscription_error_lbl);
		// After the error, the button flipper stays on its loaded child.
		assertEquals(1, quickView.getBtnsFlipper().getDisplayedChild());
	}

	@Test
	public void detailFailureShowsRetryWhichReloads() throws Exception {
		start("off200");
		// With the server down and the image cache emptied, neither the details nor the sample
		// images can load from anywhere.
		server.stop();
		NSLruImageCache.getInstance().evictAll();
		QuickViewActivity quickView = open("daily-sudoku");
		assertEquals(2, quickView.getViewFlipper().getDisplayedChild());
		View sample = quickView.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.iv_preview);
		// Even on failure, the sample view gets the pager controller's image click listener.
		waitFor(() -> shadowOf(sample).getOnClickListener() instanceof ImagePagerFragmentController.ImageClickListener);

		// A fresh server is started and signed in again before Retry. Retry must reload the
		// details and show the printer's Print latest button.
		server = StubServer.start();
		signIn("qv@example.com");
		quickView.findViewById(R.id.retry).performClick();
		waitFor(() -> quickView.getBtnsFlipper().getDisplayedChild() == 1);
		assertEquals("Print latest", text(quickView.getRootView(), R.id.btn_left));
	}
}
