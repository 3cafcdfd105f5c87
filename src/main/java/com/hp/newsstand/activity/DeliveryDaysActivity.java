/*
 * Lets the user choose delivery days for an app from the days offered to it. The intent bundle
 * supplies the available day indexes and the chosen ones. The controller turns both into day
 * names, which are used to build the adapter's rows and to pre-check them. The app name and the
 * default printer name are shown as headers. On finish, a changed selection is returned as
 * RESULT_OK with the adapter's selected days; otherwise no result is set.
 */
package com.hp.newsstand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.adapter.DeliveryDaysAdapter;
import com.hp.newsstand.controller.DeliveryDaysController;
import com.hp.newsstand.util.NSAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryDaysActivity extends BaseFragmentActivity {

	public static final String SELECTED_DAYS = "selected_days";
	public static final String AVAILABLE_DAYS = "available_days";
	public static final String DAYS = "days";
	public static final String APP_NAME = "app_name";
	
	final DeliveryDaysController controller = new DeliveryDaysController(this);
	public DeliveryDaysAdapter adapter;
	public ArrayList<Integer> selectedDays, availableDays;
	public HashMap<String, Integer> daysServerIndexes;

	public DeliveryDaysActivity() {
		adapter = new DeliveryDaysAdapter(this);
		selectedDays = new ArrayList<Integer>();
		availableDays = new ArrayList<Integer>();
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.DeliveryDays;
	}	

	@Override
	public void finish() {
		if (controller.hasDataChanged()) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putIntegerArrayList(SELECTED_DAYS, adapter.getSelectedDays());
			resultIntent.putExtras(bundle);
			// Set before super.finish so the result is delivered to the caller.
			setResult(RESULT_OK, resultIntent);	
		} 
		super.finish();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_days);
		controller.configureMapping();
		
		ListView listView = (ListView) findViewById(R.id.llChb);
		Bundle bundle = getIntent().getExtras();

		// availableDays setup
		availableDays = getAvailableDaysFromBundle(bundle);
		String[] nameDays = controller.getArrayOfDaysFromIndexes(availableDays);
		adapter.configureRows(nameDays);
		listView.invalidate();
		listView.setAdapter(adapter);
		
		// selectedDays setup
		selectedDays = getSelectedDaysFromBundle(bundle);
		String[] selectedDaysArr = controller.getArrayOfDaysFromIndexes(selectedDays);
		adapter.selectItems(selectedDaysArr);
		
		configureScreen(bundle);
	}

	private void configureScreen(Bundle bundle) {
		TextView appTitle = (TextView) findViewById(R.id.tv_app_title);
		appTitle.setText(bundle.getString(APP_NAME));

		TextView defaultPrinter = (TextView) findViewById(R.id.tv_default_printer);
		defaultPrinter.setText(NSApplication.getInstance().getPreferences().getDefaultPrinter().getName());
	}

	
	private ArrayList<Integer> getSelectedDaysFromBundle(Bundle bundle) {
		// Chosen days arrive under DAYS; SELECTED_DAYS is only used for the result sent back in
		// finish.
		return bundle.getIntegerArrayList(DAYS);
	}

	ArrayList<Integer> getAvailableDaysFromBundle(Bundle bundle) {
		return bundle.getIntegerArrayList(AVAILABLE_DAYS);
	}

	public enum AnalyticsDaysOfTheWeek {
		none, sunday, monday, tuesday, wednesday, thursday, friday, saturday
	}

	public void sendAnalyticsEvent(String category, String action, String label) {
		NSAnalytics.sendEvent(getPiwikScreen(), category, action, label);
	}

	public void sendAnalyticsEvent(String analyticsItem, String label) {
		// The screen name also serves as the event category.
		sendAnalyticsEvent(getPiwikScreen().screenName, analyticsItem, label);
	}

	public String performIntToDayOfWeekConversion(int day) {
		// The enum's ordinal 0 is none, so 1 gives sunday and 7 gives saturday; any index outside
		// 0 to 7 throws ArrayIndexOutOfBoundsException.
		return AnalyticsDaysOfTheWeek.values()[day].toString();
	}

}
