/*
 * Tests printable settings in QuickViewActivity's settings mode. Each test schedules an app
 * through the server and opens the screen with the app details fetched from it. The TimeZone
 * default is moved to Tokyo before each test and restored after, because the rows convert the
 * stored UTC delivery time and days into the device zone. Helpers follow the sub-screens quick
 * view starts for a result, edit them, and send their result back the way the system would. That
 * lets tests check the rows, the Done action, toasts, the saved server state, and the values read
 * back after reopening.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.calendardatepicker.NSCalendarDatePickerDialog;
import com.google.gson.Gson;
import com.hp.newsstand.activity.ContentSectionsActivity;
import com.hp.newsstand.activity.DeliveryDaysActivity;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.activity.StatusSettingActivity;
import com.hp.newsstand.adapter.DeliveryTimeAdapter;
import com.hp.newsstand.fragment.DeliveryTimeFragmentDialog;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Printable settings in quick view's settings mode, for an app scheduled at the stand-in server.
 * The device is in Tokyo unless a test says otherwise; the app's delivery starts at 08:00 UTC.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest extends AppTestCase {
	/**
	 * Captured when the test instance is built, before inTokyo() runs, so restoreZone() can put
	 * back the zone the machine started with. Otherwise a later test would inherit whatever zone
	 * this test set last.
	 */
	private final TimeZone machineZone = TimeZone.getDefault();
	private String token;
	private Printer printer;

	@Before
	public void inTokyo() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(machineZone);
	}

	/** Schedules the app on the account's default printer and opens it as My printables does. */
	QuickViewActivity open(String appId, String email, String claimCode) throws Exception {
		token = signIn(email);
		printer = claimPrinter(token, claimCode);
		NSApplication.getInstance().getPreferences().setDefaultPrinter(printer);
		schedule(token, appId, printer.getPrinterId());
		return reopen(appId);
	}

	QuickViewActivity reopen(String appId) throws Exception {
		// Fetches the app detail JSON for the current printer and deserializes it with Gson into
		// the App passed as the APP extra.
		App app = new Gson().fromJson(read(http("GET", Constants.makeAppDetailUrl(appId, printer.getPrinterId()),
				"Bearer " + token, null)), App.class);
		final QuickViewActivity activity = Robolectric.buildActivity(QuickViewActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), QuickViewActivity.class).putExtra(QuickViewActivity.APP, app)).setup().get();
		// The settings buttons reach child 1 once the screen is ready.
		waitFor(() -> activity.getBtnsSettingsFlipper().getDisplayedChild() == 1);
		return activity;
	}

	/** Opens the screen quick view asked for, with the intent as the system would pass it. */
	static <T extends Activity> T follow(QuickViewActivity from, Class<T> screen) {
		// Asserts the screen class before building it, so a wrong target fails with a clear
		// message instead of a cast error.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, parcel(started.intent)).setup().get();
	}

	/** Leaves the screen with back and hands its result to quick view. */
	static void back(QuickViewActivity to, Activity screen) {
		// Once back is pressed, a screen may or may not have set a result intent. A null result is
		// passed through as null.
		screen.onBackPressed();
		Intent result = shadowOf(screen).getResultIntent();
		// Robolectric pairs the result with the earlier request by the intent's component, hence
		// the new intent naming the screen's class. Idling the main looper then runs whatever
		// quick view posts in response.
		shadowOf(to).receiveResult(new Intent(to, screen.getClass()), shadowOf(screen).getResultCode(),
				result == null ? null : parcel(result));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Round-trips the intent through a Parcel, as a real start or result does. Its extras must
	 * therefore survive marshalling, and Serializable extras come back as fresh objects rather
	 * than shared references.
	 */
	static Intent parcel(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	static String row(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the list row showing the text and returns the rows' texts, each with its check state. */
	static List<String> tap(ListView list, String text) {
		// Lays out the rows first so getChildAt() has children. After each click it lays them out
		// again so the check boxes reflect the adapter's new state.
		shadowOf(list).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// With null text, nothing is clicked and the current rows are only read. Every row
			// whose first text matches is clicked.
			if (text != null && shownTexts(list.getChildAt(i)).get(0).equals(text)) {
				list.getChildAt(i).performClick();
				shadowOf(list).populateItems();
			}
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			// The days list (llChb) and the sections list use different check box ids.
			CheckBox check = (CheckBox) list.getChildAt(i).findViewById(list.getId() == R.id.llChb ? R.id.chbContent : R.id.check_section);
			rows.add(shownTexts(list.getChildAt(i)).get(0) + (check.isChecked() ? " +" : ""));
		}
		return rows;
	}

	/** Opens the delivery time dialog from its row. */
	static AlertDialog timeDialog(QuickViewActivity activity) {
		activity.findViewById(R.id.delivery_time_settings).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog fragment is found by the "dialog" tag, and its Dialog is the AlertDialog that
		// tests drive.
		return (AlertDialog) ((DeliveryTimeFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	static void pickTime(AlertDialog dialog, String label) {
		// Selects the row at the label's position in the adapter, then confirms with the positive
		// button. The idle lets the row update.
		shadowOf(dialog.getListView()).performItemClick(((DeliveryTimeAdapter) dialog.getListView().getAdapter()).getPosition(label));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The Done action is looked up by its text in the whole window. In these tests it appears only
	 * while there are unsaved changes.
	 */
	static boolean showsDone(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView()).contains("Done");
	}

	@Test
	public void rowsShowTheScheduleInTheDeviceZone() throws Exception {
		QuickViewActivity activity = open("morning-news", "ann@example.com", "kit100");

		assertEquals("Settings", activity.getTitle().toString());
		assertEquals("On", row(activity, R.id.tv_status_settings));
		assertEquals("Weekdays.", row(activity, R.id.tv_delivery_days_settings));
		// The app delivers at 08:00 UTC, which in Tokyo (UTC+9) is 17:00, shown as 5:00 PM.
		assertEquals("5:00 PM", row(activity, R.id.tv_delivery_time_settings));
		assertEquals("1 section", row(activity, R.id.tv_content_sections_settings));
		assertFalse(showsDone(activity));

		// A second account and printer replace the first. daily-sudoku has no sections, so its
		// sections row is hidden.
		activity = open("daily-sudoku", "bob@example.com", "off200");
		assertEquals("Every day.", row(activity, R.id.tv_delivery_days_settings));
		assertEquals(View.GONE, activity.findViewById(R.id.content_sections_settings).getVisibility());
	}

	@Test
	public void statusSwitchesOffAndPausesUntilAFutureDay() throws Exception {
		QuickViewActivity activity = open("morning-news", "ann@example.com", "kit100");

		// Switching off and coming back marks the settings changed, which brings up Done.
		activity.findViewById(R.id.status_settings).performClick();
		StatusSettingActivity status = follow(activity, StatusSettingActivity.class);
		status.findViewById(R.id.switcher).performClick();
		back(activity, status);
		assertEquals("Off", row(activity, R.id.tv_status_settings));
		assertTrue(showsDone(activity));

		activity.findViewById(R.id.status_settings).performClick();
		status = follow(activity, StatusSettingActivity.class);
		// Turns the status back on before picking a pause date.
		status.findViewById(R.id.switcher).performClick();
		status.findViewById(R.id.pause_scheduled_printing).performClick();
		ShadowLooper.idleMainLooper();
		NSCalendarDatePickerDialog picker = (NSCalendarDatePickerDialog) status.getSupportFragmentManager()
				.findFragmentByTag("fragment_date_picker");
		assertEquals("Pause scheduled printing until", shownTexts(picker.getDialog().getWindow().getDecorView()).get(0));
		Calendar day = Calendar.getInstance();
		// A day five days ahead of today on the device, so the pause always lies in the future.
		day.add(Calendar.DAY_OF_MONTH, 5);
		picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getDialog().findViewById(com.doomonafireball.betterpickers.R.id.done).performClick();
		ShadowLooper.idleMainLooper();
		// The expected label uses the default locale's MEDIUM date format. Equality shows the
		// screen formats the day the same way, both on the status screen and on quick view's
		// status row.
		String paused = "Paused until " + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(day.getTime());
		assertEquals(paused, ((TextView) status.findViewById(R.id.pause_scheduled_printing)).getText().toString());
		back(activity, status);

		assertEquals(paused, row(activity, R.id.tv_status_settings));
	}

	@Test
	public void pauseDatesReadWithTheirTimeAndWriteAsDays() throws Exception {
		App app = new App();
		// The hour reads back as 18 although the device is in Tokyo, so the trailing Z is not
		// applied on parsing. Writing the Date back keeps only the day, in year-month-day form.
		app.setPausedDate("2026-12-24T18:30:00.000Z");
		Calendar until = Calendar.getInstance();
		until.setTime(app.getPauseDateAsDate());
		assertEquals(18, until.get(Calendar.HOUR_OF_DAY));
		app.setPausedDate(until.getTime());
		assertEquals("2026-12-24", app.getPausedDate());
	}

	@Test
	public void deliveryDaysAreThePublicationDaysWithTheScheduledOnesChecked() throws Exception {
		// The device is an hour behind the app's Paris: the app offers its days one earlier, and
		// marks with * the times that fall on the next day (08:00 UTC is 8:00 AM*).
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		QuickViewActivity activity = open("recipe-card", "ann@example.com", "kit100");
		assertEquals("Sun, Tue, Thu.", row(activity, R.id.tv_delivery_days_settings));
		assertEquals("8:00 AM*", row(activity, R.id.tv_delivery_time_settings));

		activity.findViewById(R.id.delivery_days_settings).performClick();
		DeliveryDaysActivity days = follow(activity, DeliveryDaysActivity.class);
		ListView list = (ListView) days.findViewById(R.id.llChb);
		// The three scheduled days start checked. Unchecking Sunday leaves Tue and Thu, as the row
		// then shows.
		assertEquals(Arrays.asList("Sunday +", "Tuesday +", "Thursday +"), tap(list, null));
		assertEquals(Arrays.asList("Sunday", "Tuesday +", "Thursday +"), tap(list, "Sunday"));
		back(activity, days);

		assertEquals("Tue, Thu.", row(activity, R.id.tv_delivery_days_settings));
		assertTrue(showsDone(activity));
	}

	@Test
	public void deliveryTimeListsTheHoursWithTheCurrentOneChecked() throws Exception {
		QuickViewActivity activity = open("morning-news", "ann@example.com", "kit100");

		AlertDialog dialog = timeDialog(activity);
		DeliveryTimeAdapter hours = (DeliveryTimeAdapter) dialog.getListView().getAdapter();
		// One entry per hour of the day. The checked one is the current 5:00 PM, which is 08:00
		// UTC in Tokyo.
		assertEquals(24, hours.getCount());
		assertEquals("5:00 PM", hours.getItem(hours.getSelectedItem()));
		pickTime(dialog, "7:00 PM");

		assertEquals("7:00 PM", row(activity, R.id.tv_delivery_time_settings));
		assertTrue(showsDone(activity));
	}

	@Test
	public void contentSectionsAddUpToTheMaximum() throws Exception {
		QuickViewActivity activity = open("morning-news", "ann@example.com", "kit100");

		activity.findViewById(R.id.content_sections_settings).performClick();
		ContentSectionsActivity sections = follow(activity, ContentSectionsActivity.class);
		ListView list = (ListView) sections.findViewById(R.id.lv_content_sections);
		// World is the one checked section, matching the "1 section" row. Adding Business and
		// Sports reaches three, so Science is refused with a toast and stays unchecked.
		assertEquals(Arrays.asList("World +", "Business", "Sports", "Science"), tap(list, null));
		tap(list, "Business");
		tap(list, "Sports");
		assertEquals(Arrays.asList("World +", "Business +", "Sports +", "Science"), tap(list, "Science"));
		assertEquals("You can choose up to 3 sections.", ShadowToast.getTextOfLatestToast());
		back(activity, sections);

		assertEquals("3 sections", row(activity, R.id.tv_content_sections_settings));
		assertTrue(showsDone(activity));
	}

	@Test
	public void atLeastOneDayAndOneSectionStay() throws Exception {
		QuickViewActivity activity = open("coloring-fun", "ann@example.com", "kit100");
		activity.findViewById(R.id.delivery_days_settings).performClick();
		ListView list = (ListView) follow(activity, DeliveryDaysActivity.class).findViewById(R.id.llChb);
		// Unchecking Sunday leaves Saturday as the only day. Tapping Saturday is then refused and
		// it stays checked; Animals, the only section, is likewise refused.
		tap(list, "Sunday");
		assertEquals(Arrays.asList("Sunday", "Saturday +"), tap(list, "Saturday"));
		assertEquals("Choose at least one day.", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.content_sections_settings).performClick();
		ContentSectionsActivity sections = follow(activity, ContentSectionsActivity.class);
		assertEquals(Arrays.asList("Animals +", "Vehicles"), tap((ListView) sections.findViewById(R.id.lv_content_sections), "Animals"));
		assertEquals("Choose at least one section.", ShadowToast.getTextOfLatestToast());

		// Saved elsewhere with no section: back is refused until one is chosen.
		read(http("POST", String.format(Constants.SAVE_SETTINGS, activity.getApp().getSubscription().getId()), "Bearer " + token,
				"{\"enabled\":\"true\",\"sectionIds\":[],\"days\":[1],\"time\":480}"));
		activity = reopen("coloring-fun");
		activity.findViewById(R.id.content_sections_settings).performClick();
		sections = follow(activity, ContentSectionsActivity.class);
		sections.onBackPressed();
		// Back on the sections screen is refused while no section is checked. It finishes once
		// Vehicles is chosen.
		assertFalse(sections.isFinishing());
		tap((ListView) sections.findViewById(R.id.lv_content_sections), "Vehicles");
		sections.onBackPressed();
		assertTrue(sections.isFinishing());
	}

	@Test
	public void doneSavesDaysAndTimeInUtcAndTheyReadBackAsChosen() throws Exception {
		// Tokyo's 5 AM falls on the UTC day before; Honolulu's 6 PM on the UTC day after.
		String[][] runs = { { "Asia/Tokyo", "5:00 AM*", "Monday", "Tue, Wed, Thu, Fri.", "1200" },
				{ "Pacific/Honolulu", "6:00 PM", "Sunday", "Mon, Tue, Wed, Thu.", "240" } };
		// Each run sets its zone, then signs in with an address built from the zone name and
		// claims a different printer code.
		for (String[] run : runs) {
			TimeZone.setDefault(TimeZone.getTimeZone(run[0]));
			QuickViewActivity activity = open("morning-news", run[0] + "@example.com", run == runs[0] ? "kit100" : "off200");
			// Stored times are minutes after midnight UTC. Tokyo (UTC+9) 5 AM is 20:00 UTC, or
			// 1200; Honolulu (UTC−10) 6 PM is 04:00 UTC, or 240. Both cross a UTC day boundary.
			pickTime(timeDialog(activity), run[1]);
			activity.findViewById(R.id.delivery_days_settings).performClick();
			DeliveryDaysActivity days = follow(activity, DeliveryDaysActivity.class);
			// Unchecking the run's day leaves the four local days given in run[3].
			tap((ListView) days.findViewById(R.id.llChb), run[2]);
			back(activity, days);
			assertEquals(run[3], row(activity, R.id.tv_delivery_days_settings));

			// Counts REFRESH_PRINTABLES broadcasts so the test can require exactly one per save.
			final List<Intent> refreshed = new ArrayList<Intent>();
			LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					refreshed.add(intent);
				}
			}, new IntentFilter(MyPrintablesFragment.REFRESH_PRINTABLES));
			activity.findViewById(R.id.action_done_button).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shownTexts(ShadowAlertDialog.getLatestAlertDialog()
					.getWindow().getDecorView()).contains("Your settings were saved."));
			assertEquals(1, refreshed.size());
			// Done disappears after a successful save, and the local days row keeps the chosen
			// days.
			assertFalse(showsDone(activity));
			assertEquals(run[3], row(activity, R.id.tv_delivery_days_settings));

			App saved = new Gson().fromJson(read(http("GET", Constants.makeAppDetailUrl("morning-news", printer.getPrinterId()),
					"Bearer " + token, null)), App.class);
			// Both runs store the same day list although the local labels differ. The zone shift
			// is applied to the days as well as the time.
			assertEquals(Arrays.asList(3, 4, 5, 6), saved.getSubscription().getDays());
			assertEquals(Integer.parseInt(run[4]), saved.getSubscription().getTime());

			// Reopening from the server's copy must give back the same local labels, proving the
			// UTC conversion reverses.
			activity = reopen("morning-news");
			assertEquals(run[3], row(activity, R.id.tv_delivery_days_settings));
			assertEquals(run[1], row(activity, R.id.tv_delivery_time_settings));
		}
	}

	@Test
	public void leavingWithUnsavedChangesAsksFirst() throws Exception {
		QuickViewActivity activity = open("morning-news", "ann@example.com", "kit100");
		activity.findViewById(R.id.content_sections_settings).performClick();
		ContentSectionsActivity sections = follow(activity, ContentSectionsActivity.class);
		tap((ListView) sections.findViewById(R.id.lv_content_sections), "Science");
		back(activity, sections);

		// With an unsaved section change, back shows a warning instead of finishing. Only the
		// positive button lets the activity finish.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have unsaved changes. Leave without saving?", shadowOf(warning).getMessage().toString());
		assertFalse(activity.isFinishing());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
