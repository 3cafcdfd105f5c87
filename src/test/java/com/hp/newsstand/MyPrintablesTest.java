/*
 * Tests the My printables list in MainActivity against the server. account prepares the server
 * state (sign-in, printer claim, apps scheduled with schedule) before open builds the activity and
 * picks the screen, so the list loads with that state. row, find and delete reach into a row's
 * StatefulViewPager to use its delete page, and pauseAll drives global pause through the date
 * picker found by its fragment tag. Each row shows three texts: the app name, its state and
 * Delete.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.NSCalendarDatePickerDialog;
import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.controller.MyPrintablesFragmentController;
import com.hp.newsstand.fragment.CatalogFragment;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.views.StatefulViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import stubs.StubServer;

/**
 * My printables: the default printer's apps, the empty and error states, removal and global pause.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyPrintablesTest extends AppTestCase {

	MainActivity activity;
	MyPrintablesFragment fragment;
	String token;

	/** Signs in, claims the printer (when a code is given) and schedules the apps on it elsewhere. */
	void account(String code, String... apps) throws Exception {
		token = signIn("me@example.com");
		// A null code leaves the account without a printer, and then no app is scheduled.
		if (code != null) {
			String printerId = claimPrinter(token, code).getPrinterId();
			for (String app : apps) {
				schedule(token, app, printerId);
			}
		}
	}

	/** Opens the main screen and picks My printables in the drawer. */
	void open() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		select(activity, MainActivity.NavigationDrawerConstants.MY_PRINTABLES);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyPrintablesFragment);
		fragment = (MyPrintablesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	List<String> texts() {
		return shownTexts(fragment.getListView());
	}

	void waitForText(String text) {
		waitFor(() -> texts().contains(text));
	}

	StatefulViewPager row(int index) {
		ListView list = fragment.getListView();
		// Header views come first in the list, so the index is shifted past them; child 0 of the
		// row is its pager.
		return (StatefulViewPager) ((ViewGroup) list.getChildAt(list.getHeaderViewsCount() + index)).getChildAt(0);
	}

	/**
	 * Depth-first search for the first TextView whose text equals the given one; returns null when
	 * none matches.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Swipes the row over to its delete page and taps it. */
	void delete(int index) {
		// Page 1 of the row's pager holds the delete text, so it is looked up only after the pager
		// has moved there.
		row(index).setCurrentItem(1);
		find(row(index), activity.getString(R.string.my_printables_delete)).performClick();
	}

	/** Taps global pause and Done in the date picker it opens. */
	void pauseAll() {
		fragment.getBtnGlobalPause().performClick();
		// The dialog fragment gets its view only after it is shown, so both are waited on.
		waitFor(() -> picker() != null && picker().getView() != null);
		picker().getView().findViewById(R.id.done).performClick();
	}

	NSCalendarDatePickerDialog picker() {
		return (NSCalendarDatePickerDialog) activity.getSupportFragmentManager()
				.findFragmentByTag(MyPrintablesFragmentController.FRAGMENT_DATE_PICKER);
	}

	@Test
	public void listsTheDefaultPrintersAppsAndARowOpensQuickView() throws Exception {
		account("kit100", "daily-sudoku", "morning-news");
		// Turns off sub-2, the subscription made for morning-news, at the server before opening,
		// so Headlines shows Off while Sudoku stays On.
		http("POST", Constants.SERVER + "/subscriptions/sub-2/settings", "Bearer " + token, "{\"enabled\":\"false\",\"time\":480}");
		open();
		waitForText("Headlines");
		assertEquals(List.of("Sudoku", "On", "Delete", "Headlines", "Off", "Delete"), texts());
		assertTrue(fragment.getBtnGlobalPause().isEnabled());

		((View) find(row(1), "Headlines").getParent()).performClick();
		// The click went to the parent of the Headlines text, the row's clickable page, and must
		// open QuickViewActivity for morning-news.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("morning-news", ((App) intent.getSerializableExtra("app")).getAppId());
	}

	@Test
	public void deleteRemovesTheAppAtTheServer() throws Exception {
		account("kit100", "daily-sudoku");
		open();
		waitForText("Sudoku");
		delete(0);
		waitForText(activity.getString(R.string.my_printables_no_apps));
		// The removal must reach the server too: p-1001, the kit100 printer, is polled until its
		// app list is empty.
		waitFor(() -> read(http("GET", Constants.makeAppByPrinterUrl("p-1001"), "Bearer " + token, null)).contains("\"apps\":[]"));
	}

	@Test
	public void refusedRemovalPutsTheAppBackInPlaceWithAToast() throws Exception {
		account("kit100", "daily-sudoku", "morning-news");
		open();
		waitForText("Headlines");
		// Calls the removal URL for daily-sudoku directly, so the screen's own removal of it that
		// follows is refused.
		read(http("GET", Constants.makeRemoveAppUrl("sub-1", "daily-sudoku", "p-1001"), "Bearer " + token, null));
		delete(0);
		waitFor(() -> activity.getString(R.string.failed_to_remove).equals(ShadowToast.getTextOfLatestToast()));
		// After the toast both rows come back in their old order, Sudoku at 0 and Headlines at 1.
		waitFor(() -> find(row(0), "Sudoku") != null && find(row(1), "Headlines") != null);
	}

	@Test
	public void globalPausePausesEveryAppFromTomorrow() throws Exception {
		account("kit100", "daily-sudoku", "morning-news");
		open();
		waitForText("Headlines");
		pauseAll();
		// LocalDate prints in yyyy-MM-dd form, so the expected label is the paused_to text, a line
		// break and tomorrow's date.
		String paused = activity.getString(R.string.my_printables_lbl_paused_to) + "\n" + LocalDate.now().plusDays(1);
		// Every row shows the same pause label in place of On or Off.
		waitFor(() -> texts().equals(List.of("Sudoku", paused, "Delete", "Headlines", paused, "Delete")));
	}

	@Test
	public void refusedGlobalPauseShowsTheDialog() throws Exception {
		account("kit100", "daily-sudoku");
		open();
		waitForText("Sudoku");
		// Removes the p-1001 printer at the server first, so the pause that follows is refused and
		// the unable-to-pause dialog appears.
		read(http("GET", String.format(Constants.REMOVE_PRINTER_URL, "p-1001", "me@example.com"), "Bearer " + token, null));
		pauseAll();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(List.of(activity.getString(R.string.title_unable_to_pause), activity.getString(R.string.error_paused_message), "OK"),
				shownTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
	}

	@Test
	public void withoutPrinterTheHeaderOpensAddPrinter() throws Exception {
		account(null);
		open();
		waitForText(activity.getString(R.string.my_printables_no_printer));
		// Without a printer global pause stays disabled and the list header offers Add printer.
		assertFalse(fragment.getBtnGlobalPause().isEnabled());
		fragment.getListView().findViewById(R.id.btn_go_to_add_printer).performClick();
		assertEquals(AddPrinterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAppsTheHeaderGoesToAllPrintables() throws Exception {
		account("kit100");
		open();
		waitForText(activity.getString(R.string.my_printables_no_apps));
		// The no-apps header switches the container to CatalogFragment and the title to
		// printables_title.
		fragment.getListView().findViewById(R.id.btn_go_to_printables).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatalogFragment);
		assertEquals(activity.getString(R.string.printables_title), activity.getActionBar().getTitle());
	}

	@Test
	public void serverDownOnRefreshShowsTheErrorAndATapRetries() throws Exception {
		account("kit100", "daily-sudoku");
		open();
		waitForText("Sudoku");
		server.stop();
		// The refresh broadcast makes the fragment reload, which fails while the server is down.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MyPrintablesFragment.REFRESH_PRINTABLES));
		waitForText(activity.getString(R.string.you_must_connect));

		server = StubServer.start();
		// The account, printer and app are set up again on the restarted server before the retry.
		account("kit100", "daily-sudoku");
		// The retry text sits inside a clickable parent, which is what receives the click.
		View retry = find(fragment.getListView(), activity.getString(R.string.tap_to_retry));
		assertNotNull(retry);
		((View) retry.getParent()).performClick();
		waitFor(() -> texts().equals(List.of("Sudoku", "On", "Delete")));
	}
}
