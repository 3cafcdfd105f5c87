/*
 * Tests the printers list, the default-printer banner, swipe removal and AddPrinterActivity
 * against the server. account claims each code in turn; open builds MainActivity, picks Printers
 * and waits for a non-empty list, so account must run before open. swipe feeds raw touch events to
 * the list and returns the newest AlertDialog, whose text message reads; claim does the same for
 * the add-printer dialog. The default printer is listed first, so many checks read its name at
 * index 0.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.activity.GenericWebViewActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.PrintersActivity;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.fragment.PrintersFragment;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * Printers: the account's printers, the default printer, removal by swipe and adding by claim code.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrintersTest extends AppTestCase {

	/**
	 * Read when the test instance is built, so it is the application's preference store for the
	 * whole test.
	 */
	NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
	MainActivity activity;
	PrintersFragment fragment;
	String token;

	void account(String... codes) throws Exception {
		token = signIn("me@example.com");
		for (String code : codes) {
			claimPrinter(token, code);
		}
	}

	/** Opens the main screen and picks Printers in the drawer. */
	void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		fragment = pick(MainActivity.NavigationDrawerConstants.PRINTERS, PrintersFragment.class);
		waitFor(() -> texts().size() > 0);
	}

	<T> T pick(MainActivity.NavigationDrawerConstants item, Class<T> screen) {
		// Waits until the container holds the requested fragment type, then returns it cast to
		// that type.
		select(activity, item);
		waitFor(() -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
		return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	List<String> texts() {
		return shownTexts(fragment.getListView());
	}

	List<String> banner() {
		// Reads every text inside the banner fragment's view.
		return shownTexts(activity.findViewById(R.id.fragment_printer));
	}

	/** Swipes the row to the right past half the list's width, as a finger would. */
	AlertDialog swipe(int row) {
		ListView list = fragment.getListView();
		// Touches land 10 px below the top of the row's view so they hit that row.
		float y = list.getChildAt(row).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		// Down at x 20, moves to 200 and 600, up at 600; at w360dp-xhdpi the screen is 720 px
		// wide, so the finger ends past its middle at 360. All events share one time stamp.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
		}
		// A second of looper time lets the row's slide-out finish and the dialog appear.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message(AlertDialog dialog) {
		// The dialog's message is taken as its second shown text.
		return shownTexts(dialog.getWindow().getDecorView()).get(1);
	}

	@Test
	public void tappingAPrinterMakesItTheDefault() throws Exception {
		account("kit100", "off200");
		// The app is scheduled on p-1002, the off200 printer, so it shows in My printables only
		// once that printer is the default.
		schedule(token, "daily-sudoku", "p-1002");
		open();
		assertEquals(List.of("Kitchen Inkjet", "kitchen@print.example", "Office Inkjet", "office@print.example"), texts());
		// Kitchen Inkjet, claimed first, starts as the default and shows the check mark.
		assertEquals(View.VISIBLE, fragment.getListView().getChildAt(0).findViewById(R.id.iv_check_mark).getVisibility());

		// Clicking position 1 makes Office Inkjet the default: it moves to the top, the banner
		// follows and the preference holds p-1002.
		fragment.getListView().performItemClick(null, 1, 0);
		waitFor(() -> texts().get(0).equals("Office Inkjet") && banner().contains("Office Inkjet"));
		assertEquals("p-1002", preferences.getDefaultPrinter().getPrinterId());
		assertEquals(View.INVISIBLE, fragment.getListView().getChildAt(1).findViewById(R.id.iv_check_mark).getVisibility());

		// My printables now loads the new default's apps, which include Sudoku.
		MyPrintablesFragment printables = pick(MainActivity.NavigationDrawerConstants.MY_PRINTABLES, MyPrintablesFragment.class);
		waitFor(() -> shownTexts(printables.getListView()).contains("Sudoku"));
	}

	@Test
	public void swipeAsksAndContinueRemovesAtTheServer() throws Exception {
		account("kit100", "off200", "stu300");
		open();
		AlertDialog dialog = swipe(1);
		// A non-default printer gets the normal removal message and its row is hidden while the
		// dialog is open; the negative button brings it back.
		assertEquals(activity.getString(R.string.printer_remove_normal_printer), message(dialog));
		assertFalse(texts().contains("Office Inkjet"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> texts().contains("Office Inkjet"));

		dialog = swipe(0);
		// The default printer gets its own message; continuing removes it, and Office Inkjet, next
		// in the list, becomes default in list and banner.
		assertEquals(activity.getString(R.string.printer_remove_default_printer), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> banner().contains("Office Inkjet"));
		assertEquals(List.of("Office Inkjet", "office@print.example", "Study Laser", "study@print.example"), texts());
		// The server's printer list for the user must no longer contain p-1001.
		assertFalse(read(http("GET", Constants.USER_PRINTERS_URL + "me@example.com", "Bearer " + token, null)).contains("p-1001"));
	}

	@Test
	public void theLastPrinterComesBackOnDismissAndGoesOnContinue() throws Exception {
		account("kit100");
		open();
		AlertDialog dialog = swipe(0);
		// With one printer the last-printer message is shown; cancelling the dialog restores the
		// row just as the negative button does.
		assertEquals(activity.getString(R.string.printer_remove_last_printer), message(dialog));
		dialog.cancel();
		waitFor(() -> texts().contains("Kitchen Inkjet"));

		swipe(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing the last printer empties the list, clears the stored default and returns the
		// banner to err_no_default_printer.
		waitFor(() -> banner().contains(activity.getString(R.string.err_no_default_printer)));
		assertTrue(texts().isEmpty());
		assertNull(preferences.getDefaultPrinter());
	}

	@Test
	public void refusedRemovalToastsAndRestores() throws Exception {
		account("kit100", "off200");
		open();
		// Removes p-1002 at the server first so the screen's own removal of it is refused.
		read(http("GET", String.format(Constants.REMOVE_PRINTER_URL, "p-1002", "me@example.com"), "Bearer " + token, null));
		swipe(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getString(R.string.failed_to_remove).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> texts().contains("Office Inkjet"));
	}

	@Test
	public void aRemovalRefusedAfterLeavingTheScreenStillToasts() throws Exception {
		account("kit100", "off200");
		open();
		read(http("GET", String.format(Constants.REMOVE_PRINTER_URL, "p-1002", "me@example.com"), "Bearer " + token, null));
		swipe(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Leaves for My printables at once, before the server's reply comes in.
		shadowOf((ListView) activity.getmNavigationDrawerFragment().getView())
				.performItemClick(MainActivity.NavigationDrawerConstants.MY_PRINTABLES.ordinal());
		// Runs the fragment switch now, so the refused reply comes in after the Printers fragment
		// is gone and the toast must still appear.
		activity.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> activity.getString(R.string.failed_to_remove).equals(ShadowToast.getTextOfLatestToast()));
	}

	AddPrinterActivity openAddPrinter() {
		fragment.getAddPrinterView().performClick();
		return Robolectric.buildActivity(AddPrinterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	AlertDialog claim(AddPrinterActivity add, String code) {
		// Remembering the previous dialog lets repeated claims wait for a new one instead of
		// returning the old dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		add.getEditClaimCode().setText(code);
		add.getBtnAdd().performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aGoodClaimCodeAddsThePrinter() throws Exception {
		account("kit100");
		open();
		AddPrinterActivity add = openAddPrinter();
		// A code with spaces around it and in capitals is still accepted as off200.
		add.getEditClaimCode().setText(" OFF200 ");
		add.getBtnAdd().performClick();
		// While the claim is in progress neither Back nor Up closes the screen.
		add.onBackPressed();
		shadowOf(add).clickMenuItem(android.R.id.home);
		assertFalse(add.isFinishing());

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.addprinter_claim_msg_sucess), message(dialog));
		// The new printer becomes the default, moving to the top of the list and into the banner.
		waitFor(() -> texts().get(0).equals("Office Inkjet") && banner().contains("Office Inkjet"));
		assertEquals("p-1002", preferences.getDefaultPrinter().getPrinterId());
		// The neutral button on the success dialog closes AddPrinterActivity.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> add.isFinishing());
	}

	@Test
	public void emptyUnknownAndTakenCodesAreRefused() throws Exception {
		account("kit100");
		open();
		AddPrinterActivity add = openAddPrinter();
		// A blank code is refused on the spot: the field shows the required error and the button
		// switcher stays on child 0.
		add.getEditClaimCode().setText("  ");
		add.getBtnAdd().performClick();
		assertEquals(activity.getString(R.string.required), add.getEditClaimCode().getError().toString());
		assertEquals(0, add.getButtonSwitcher().getDisplayedChild());

		// zzz999 is unknown and den100 already claimed; each gets its own message, and the field
		// is enabled again afterwards.
		assertEquals(activity.getString(R.string.addprinter_claim_msg_invalid_claim), message(claim(add, "zzz999")));
		assertEquals(activity.getString(R.string.addprinter_claim_msg_already_claimed), message(claim(add, "den100")));
		assertTrue(add.getEditClaimCode().isEnabled());

		// The claim-code help opens GenericWebViewActivity, whose WebView must load
		// Constants.getClaimCodeUrl.
		add.getClaimCode().performClick();
		GenericWebViewActivity help = Robolectric.buildActivity(GenericWebViewActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		waitFor(() -> Constants.getClaimCodeUrl().equals(shadowOf((WebView) help.findViewById(R.id.wv_generic)).getLastLoadedUrl()));
	}

	@Test
	public void printersScreenShowsTheErrorWhileTheServerIsDownAndRetries() throws Exception {
		account("kit100");
		server.stop();
		// PrintersActivity hosts the same fragment on its own; with the server down it lands on
		// error child 2.
		PrintersActivity printers = Robolectric.buildActivity(PrintersActivity.class).setup().get();
		fragment = (PrintersFragment) printers.getSupportFragmentManager().findFragmentById(R.id.printers_fragment);
		waitFor(() -> fragment.getViewFlipper().getDisplayedChild() == 2);
		assertEquals(printers.getString(R.string.you_must_connect), fragment.getErrorLogTV().getText().toString());

		server = StubServer.start();
		// The account and printer are set up again on the restarted server before the retry.
		account("kit100");
		fragment.getRetry().performClick();
		waitFor(() -> texts().contains("Kitchen Inkjet"));
	}
}
