/*
 * Shows one app's detail screen: name, description, sample images and, for installed apps that
 * have a publication, the subscription settings (status, delivery time, delivery days, content
 * sections). The activity holds the views and the edit state, and QuickViewController is both the
 * click listener and the local broadcast receiver that drives which configureViewWhen... variant
 * is shown. Results from child activities arrive in onActivityResult and are merged into
 * changedSettings, which is created from the app on the first real difference. While it is
 * non-null, a done menu item is inflated and leaving by back or a menu item first asks for
 * confirmation. The App travels in and out through the APP bundle key, and the four receivers
 * registered in onCreate are removed together in clearConfigurations.
 */
package com.hp.newsstand.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.adapter.ImageScrollPageAdapter;
import com.hp.newsstand.controller.QuickViewController;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Section;
import com.hp.newsstand.model.Settings;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.util.TimezoneUtils;
import com.hp.newsstand.util.Utils;
import com.hp.newsstand.views.StatefulViewPager;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class QuickViewActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

    public static final String APP_NOT_SUPPORTED_BY_PRINTER = "app_not_supported_by_printer";
    public static final String LEAVING_QUICK_VIEW = "leaving_quick_view";
	public static final String APP = "app";
	/**
	 * Starts as QuickView; the configureViewWhen... methods overwrite it and getPiwikScreen
	 * reports the current value.
	 */
	NSAnalytics.PiwikScreen piwikScreen= NSAnalytics.PiwikScreen.QuickView;
	// //////////
	// VIEWS //
	// ///////
	TextView appNameSettings;
	TextView appName;
	TextView appDescription;
	TextView moreLess;
	NetworkImageView networkImageView;
	NetworkImageView thumbSettings;
	Button right_button;
	Button left_button;
	Button btnDone;
	Button printLatestSettingsButton;
	ViewSwitcher buttonSwitcher;
	ViewFlipper viewFlipper;
	View retry;
	View statusRow;
	View deliveryDaysRow;
	View deliveryTimeRow;
	View contentSectionsRow;
	View contentSectionDivider;
	TextView statusStateTextView;
	TextView deliveryDaysStateTextView;
	TextView deliveryTimeStateTextView;
	TextView contentSectionsStateTextView;

	ViewFlipper vfHeader;
	ViewFlipper btnsFlipper;
	ViewFlipper btnsSettingsFlipper;
	/**
	 * Child indices for vfHeader; HEADER_SETTINGS is also used as the child index for btnsFlipper
	 * in setAppInformation.
	 */
	private final static int HEADER_QUICK_VIEW = 0;
	private final static int HEADER_SETTINGS = 1;

	/**
	 * Copied from the app in configureInitialAppData; getApp writes them back onto whatever App is
	 * current, so an App swapped in by updateStatus still carries these identifiers.
	 */
	String appId;
	String appVersion;
	String appRevision;

	/**
	 * Built at field initialisation with this activity; the same instance serves every button,
	 * every settings row and all four broadcast actions.
	 */
	QuickViewController quickViewController = new QuickViewController(this);
	StatefulViewPager pager;
	App app;
	/**
	 * Null means there are no unsaved edits; hasSubscriptionChanges, the done menu item and the
	 * back-press dialog all depend on that.
	 */
	Settings changedSettings;
	private ArrayList<View> elements;
	/**
	 * Taken from getShortWeekdays, whose slots follow the Calendar constants (SUNDAY = 1 to
	 * SATURDAY = 7) with slot 0 unused, so day indexes can be used directly with get.
	 */
	private List<String> daysOfTheWeekShort;

	public ViewFlipper getBtnsSettingsFlipper() {
		return this.btnsSettingsFlipper;
	}

	public void setApp(App app) {
		this.app = app;
	}

	public View getBtnDone() {
		return btnDone;
	}

	public Settings getChangedSettings() {
		return changedSettings;
	}

	/**
	 * Creates the settings only on the first call, so later calls keep edits already made;
	 * this.app must be non-null here.
	 */
	public void fillChangedSettings() {
		if (changedSettings == null) {
			changedSettings = this.app.convertToSettings();
		}
	}

	public ViewSwitcher getButtonSwitcher() {
		return buttonSwitcher;
	}

	public View getRootView() {
		return findViewById(R.id.quick_view);
	}

	/**
	 * After this, the next menu creation leaves out the done item, and back no longer triggers the
	 * unsaved-changes dialog.
	 */
	public void clearChangedSettings() {
		this.changedSettings = null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// All four registrations use the same receiver object, so the single unregisterReceiver
		// call in clearConfigurations removes them all.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(
						quickViewController,
						new IntentFilter(
								"default_printer_changed"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				quickViewController,
				new IntentFilter("PRINTERS_ON_DESTROY"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				quickViewController,
				new IntentFilter("default_changed_printer_default"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				quickViewController,
				new IntentFilter("add_new_printer"));

		// Must precede setupViews, whose findViewById lookups need the inflated layout.
		setContentView(R.layout.activity_quick_view);

		setupViews();
        // Built before configureInitialAppData because setAppInformation formats delivery days
        // through performDaysDisplayLogic, which reads this list.
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] daysOfTheWeek = dfs.getShortWeekdays();
        daysOfTheWeekShort = Arrays.asList(daysOfTheWeek);
		Bundle bundle = getIntent().getExtras();

		// A saved state takes priority over the intent extras; only in that case is the controller
		// told about the recreation.
		if (savedInstanceState != null) {
			configureInitialAppData(savedInstanceState);
			quickViewController.updateOnActivityRecreated(app);
		} else {
			configureInitialAppData(bundle);
		}

		// Listeners are attached only after the App is loaded, so the controller never sees a
		// click before app is set.
		left_button.setOnClickListener(quickViewController);
		printLatestSettingsButton.setOnClickListener(quickViewController);
		right_button.setOnClickListener(quickViewController);
		retry.setOnClickListener(quickViewController);

		statusRow.setOnClickListener(quickViewController);
		deliveryDaysRow.setOnClickListener(quickViewController);
		deliveryTimeRow.setOnClickListener(quickViewController);
        contentSectionsRow.setOnClickListener(quickViewController);

		// Runs last, once views, data and listeners are all in place.
		quickViewController.startupConfiguration();
	}

	/**
	 * The bundle must hold a serializable App under APP; a null bundle or a missing entry fails
	 * with a NullPointerException before any field is set.
	 */
	void configureInitialAppData(Bundle bundle) {
		app = (App) bundle.getSerializable(APP);

		appId = app.getAppId();
		appVersion = app.getAppVersion();
		appRevision = app.getAppRevision();

		setAppInformation(app);// setAppInformation uses appID so it's set
								// before
	}

	@Override
	public String getExtraInfo() {
		return app.getName();
	}

	void setupViews() {
		appName = (TextView) findViewById(R.id.tv_printable_name);
		appNameSettings = (TextView) findViewById(R.id.tv_printable_name_settings);
		appDescription = (TextView) findViewById(R.id.tv_printable_description);
		networkImageView = (NetworkImageView) findViewById(R.id.iv_thumb);
		thumbSettings = (NetworkImageView) findViewById(R.id.iv_thumb_settings);
		right_button = (Button) findViewById(R.id.btn_right);
		left_button = (Button) findViewById(R.id.btn_left);
		printLatestSettingsButton = (Button) findViewById(R.id.btn_print_latest_settings);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		vfHeader = (ViewFlipper) findViewById(R.id.vf_qv_set);
		btnsFlipper = (ViewFlipper) findViewById(R.id.btns_flipper);
		btnsSettingsFlipper = (ViewFlipper) findViewById(R.id.btns_flipper_settings);
		pager = (StatefulViewPager) findViewById(R.id.view_pager);
		moreLess = (TextView) findViewById(R.id.tv_more_less);
		retry = findViewById(R.id.retry);

		statusRow = findViewById(R.id.status_settings);
		deliveryDaysRow = findViewById(R.id.delivery_days_settings);
		deliveryTimeRow = findViewById(R.id.delivery_time_settings);
        contentSectionsRow = findViewById(R.id.content_sections_settings);
        contentSectionDivider = findViewById(R.id.content_section_divider);

		statusStateTextView = (TextView) findViewById(R.id.tv_status_settings);
		deliveryDaysStateTextView = (TextView) findViewById(R.id.tv_delivery_days_settings);
		deliveryTimeStateTextView = (TextView) findViewById(R.id.tv_delivery_time_settings);
        contentSectionsStateTextView = (TextView) findViewById(R.id.tv_content_sections_settings);
	}


	public View getDeliveryTimeRow() {
		return deliveryTimeRow;
	}


	public ViewFlipper getViewFlipper() {
		return viewFlipper;
	}

	public ViewFlipper getBtnsFlipper() {
		return btnsFlipper;
	}

	/**
	 * Re-applies the stored identifiers each time it is called and returns null unchanged if no
	 * App is loaded.
	 */
	public App getApp() {
		if (app != null) {
			app.setAppId(this.appId);
			app.setAppVersion(this.appVersion);
			app.setAppRevision(this.appRevision);
		}

		return app;
	}

	/**
	 * Fills the header and, for installed apps, every settings row; the ImageLoader combines the
	 * application's request queue with the shared LRU cache.
	 */
	public void setAppInformation(App app) {
		ImageLoader imageLoader = new ImageLoader(NSApplication.getInstance()
				.getRequestQueue(), NSLruImageCache.getInstance());
		appName.setText(app.getName());

		String description = app.getLongDescription().trim();
		appDescription.setText(description);
		// The description starts at five lines; the layout listener below decides after layout
		// whether the more/less toggle is needed.
		appDescription.setMaxLines(5);

		appDescription.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Shows the toggle only when the laid-out description has more than five
						// lines.
						if (appDescription.getLineCount() > 5) {
							moreLess.setVisibility(View.VISIBLE);
							moreLess.setText(R.string.more);
						} else {
							moreLess.setVisibility(View.GONE);
						}

						// The listener removes itself after its first pass, so the check runs once
						// for each call of setAppInformation; the older method name is needed
						// below Jelly Bean.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							appDescription.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						else {
							appDescription.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});

		networkImageView.setImageUrl(app.getIcon(), imageLoader);

		configureView(app);

		// Both button flippers are set to their second child each time app information is applied.
		btnsFlipper.setDisplayedChild(HEADER_SETTINGS);
        btnsSettingsFlipper.setDisplayedChild(1);

        // Settings rows are filled only for installed apps; otherwise their texts stay as they
        // were.
        if (app.getInstalled()) {

			appNameSettings.setText(app.getName());

			thumbSettings.setImageUrl(app.getIcon(), imageLoader);

			// Without a publication, all three rows read unavailable, sections are hidden and
			// every view under the root is made unclickable.
			if (app.getPublication() != null) {

				// STATUS
				if (app.getSubscribed()==false) {
					// Three states: not subscribed shows off, paused shows the pause date in
					// medium format, and anything else shows on.
					statusStateTextView
							.setText(R.string.settings_status_printable_off);
				} else if (app.isPaused()){

					String dateReceived;
					DateFormat formatter = DateFormat.getDateInstance(
							DateFormat.MEDIUM, Locale.getDefault());

					// A pause date that cannot be parsed is shown as a fixed invalid-date string
					// rather than failing.
					try {
						dateReceived = formatter.format(app.getPauseDateAsDate());
					} catch (ParseException e) {
						dateReceived = NSApplication.getInstance().getString(
								R.string.invalide_date_received);
					}

					statusStateTextView
							.setText(getString(
									R.string.settings_status_paused_printable,
									dateReceived));

				} else {
					statusStateTextView
							.setText(R.string.settings_status_printable_on);
				}

				// TIME
				int deliveryTimeMinutes = app.getSubscription().getTime();

				// A negative delivery time stands for no data and falls through to the unavailable
				// text.
				if (deliveryTimeMinutes>=0){
					// Transform minutes-UTC to device timezone
					int hourModuloTimezone = TimezoneUtils
							.minutesToDeviceTimezoneHours(deliveryTimeMinutes, app);
					// Transform minutes-UTC to printable timezone, converting minutes to
					// String array
					String[] arrayHoursAMPMTimezone = quickViewController
							.changeTimeAccordingTimezone(
									getResources().getStringArray(
											R.array.delivery_time_array), getApp());
					// Transform modulo index int to further positive range, by adding the
					// length
					if (hourModuloTimezone < 0) {
						// Wraps the hour index into the array; with a 24-entry array, -2 becomes
						// 22 and 25 becomes 1. Only one length is added or removed, so the index
						// must start within one length of the valid range.
						hourModuloTimezone += arrayHoursAMPMTimezone.length;
					}

					// Transform modulo index int to previous positive range, removing the
					// length
					else if (hourModuloTimezone >= arrayHoursAMPMTimezone.length) {
						hourModuloTimezone -= arrayHoursAMPMTimezone.length;
					}
					String selectedTime = arrayHoursAMPMTimezone[hourModuloTimezone];
					deliveryTimeStateTextView.setText(selectedTime);

				}
				else{
					// un available
					deliveryTimeStateTextView
					.setText(getString(R.string.unavailable_data));
				}

                // DELIVERY DAYS
                ArrayList<Integer> daysForDelivery = TimezoneUtils.getListDaysForDelivery(app, changedSettings);

                // The days are computed from the app together with any pending changedSettings; a
                // null or empty list shows unavailable.
                if (daysForDelivery != null && daysForDelivery.size() > 0) {

                    deliveryDaysStateTextView.setText(this.performDaysDisplayLogic(daysForDelivery));

                } else {
                    deliveryDaysStateTextView
                            .setText(getString(R.string.unavailable_data));
                }

                // Requires a non-null subscription, because the section ids are read from it.
                updateSectionsInitialized();

			} else {
				statusStateTextView
						.setText(getString(R.string.unavailable_data));
				deliveryTimeStateTextView
						.setText(getString(R.string.unavailable_data));
				deliveryDaysStateTextView
						.setText(getString(R.string.unavailable_data));
                hideContentSections();
				disableElements();
			}
		}
	}

	/**
	 * The sections row appears only when the publication has at least two sections; with zero or
	 * one, or a null list, it is hidden.
	 */
	private void updateSectionsInitialized() {

		ArrayList<Section> sectionsArray = this.app.getPublication().getSections();

		if (sectionsArray!= null && sectionsArray.size()>1)
        {
            contentSectionsRow.setVisibility(View.VISIBLE);
            contentSectionDivider.setVisibility(View.VISIBLE);
            setSectionsText(this.app.getSubscription().getSectionIds());
        }else{
		 hideContentSections();
		}
	}

    private void hideContentSections(){
        contentSectionsRow.setVisibility(View.GONE);
        contentSectionDivider.setVisibility(View.GONE);
    }

	/**
	 * Restores clickability on the same cached set of views that disableElements turns off.
	 */
	public void enableElements() {
		Utils.enableClickInViews(getElements());
	}

	public void disableElements() {
		Utils.disableClickInViews(getElements());
	}

	/**
	 * The child list is collected once and cached, so views added under the root later are not
	 * included.
	 */
	private ArrayList<View> getElements() {
		if (elements == null) {
			elements = Utils.getAllChildren(getRootView());
		}
		return elements;
	}

	/**
	 * The done item exists only while there are unsaved changes; invalidateOptionsMenu in
	 * onActivityResult makes this run again after an edit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasSubscriptionChanges()) {
			getMenuInflater().inflate(R.menu.done_button, menu);
            // Runs before the controller's menu setup so that btnDone and buttonSwitcher are
            // already set; before the first inflation both getters return null.
            setupMenuViews(menu);
			quickViewController.createOptionsMenu();
		}

		return super.onCreateOptionsMenu(menu);
	}

	boolean hasSubscriptionChanges() {
		return this.changedSettings != null;
	}

    public void setupMenuViews(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.done_button);
        btnDone = (Button) menuItem.getActionView().findViewById(R.id.action_done_button);
        buttonSwitcher = (ViewSwitcher) menuItem.getActionView().findViewById(R.id.switcher_button);
    }

	/**
	 * The pager is shown only if the app has images; with one or two images, paging is turned off.
	 * Every page shares a PreviewOnClickListener for this app.
	 */
	void configureView(App app) {
		networkImageView.setErrorImageResId(R.drawable.hp_logo);
		networkImageView.setDefaultImageResId(R.drawable.ic_launcher);

		ArrayList<String> samplesUrls = app.getImages();
		if (samplesUrls.size() > 0) {
			if (samplesUrls.size() < 3) {
				pager.setPagingEnabled(false);
			}
			pager.setAdapter(new ImageScrollPageAdapter(
					getSupportFragmentManager(), samplesUrls,
					new PreviewOnClickListener(app)));
			pager.setVisibility(View.VISIBLE);
			pager.setOnPageChangeListener(this);
		} else {
			pager.setVisibility(View.GONE);
		}

		moreLess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A duration of zero makes maxLines jump at once. The toggle decides its direction
				// by comparing its own text: while it reads more, a tap changes it to less and
				// allows 8 lines; otherwise it goes back to 5.
				int milliseconds = 0;
				if (moreLess.getText().toString()
						.equalsIgnoreCase(getString(R.string.more))) {
					moreLess.setText(R.string.less);

					ObjectAnimator animation = ObjectAnimator.ofInt(
							appDescription, "maxLines", 8);
					animation.setDuration(milliseconds);
					animation.start();

				} else {
					moreLess.setText(R.string.more);
					ObjectAnimator animation = ObjectAnimator.ofInt(
							appDescription, "maxLines", 5);
					animation.setDuration(milliseconds);
					animation.start();
				}

			}
		});
	};

	/*
	 * VIEW CONFIGURATIONS
	 */
	/**
	 * No printer has been set up
	 */
	public void configureViewWhenNoPrinterSetUp(App app) {
		// No printer: a single red add-printer button and the quick-view header.
		basicConfiguration(app);
		vfHeader.setDisplayedChild(HEADER_QUICK_VIEW);
		left_button.setText(R.string.addprinter_title);
		left_button.setVisibility(View.VISIBLE);
		left_button.setBackgroundResource(R.drawable.btn_red_selector);
		right_button.setVisibility(View.GONE);
		setTitle(R.string.quickv_title_quick_view);
		piwikScreen = NSAnalytics.PiwikScreen.QuickView;

	}

	void basicConfiguration(App app) {
		setAppInformation(app);
		configureView(app);
	}

	/**
	 * There are printers but none is compatible with the given app
	 */

	public void configureViewWhenPrinterNotCompatible(App app) {
		// Same layout as the no-printer case, but the red button points to printer selection
		// instead.
		basicConfiguration(app);
		vfHeader.setDisplayedChild(HEADER_QUICK_VIEW);
		left_button.setText(R.string.printer_title);
		left_button.setVisibility(View.VISIBLE);
		right_button.setVisibility(View.GONE);
		left_button.setBackgroundResource(R.drawable.btn_red_selector);
		setTitle(R.string.quickv_title_quick_view);
		piwikScreen = NSAnalytics.PiwikScreen.QuickView;


	}

	/**
	 * The printer selected is compatible with the app
	 *
	 */
	public void configureViewWhenPrinterIsCompatible(App app) {
		basicConfiguration(app);
		left_button.setText(R.string.quickv_print_latest_lbl);
		left_button.setVisibility(View.VISIBLE);
		left_button.setBackgroundResource(R.drawable.btn_blue_selector);

		// The settings header appears only for an installed app whose subscription has an id;
		// otherwise the quick-view header offers the schedule button.
		if (app.getInstalled() && app.getSubscription() != null && app.getSubscription().getId() != null) {
			right_button.setVisibility(View.GONE);
			vfHeader.setDisplayedChild(HEADER_SETTINGS);
			setTitle(R.string.quickv_title_settings);
			piwikScreen = NSAnalytics.PiwikScreen.Settings;

		} else {
			vfHeader.setDisplayedChild(HEADER_QUICK_VIEW);
			right_button.setText(R.string.quickv_schedule_it_lbl);
			right_button.setVisibility(View.VISIBLE);
			setTitle(R.string.quickv_title_quick_view);
			piwikScreen = NSAnalytics.PiwikScreen.QuickView;


		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleanup runs here only when the activity is really finishing; recreation is handled by
		// onDestroy and onConfigurationChanged.
		if (isFinishing()){
			clearConfigurations();
		}
	}

	private void clearConfigurations() {
		// Restores the controller's printer banner, removes all four receivers and cancels the
		// pending app detail request.
		quickViewController.restorePrinterDefaultBanner();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				quickViewController);
		quickViewController.cancelAppDetailRequest();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		clearConfigurations();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isChangingConfigurations()){
			clearConfigurations();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything other than RESULT_OK is ignored. Each request code reads its own extra, and the
		// menu is then rebuilt so the done item reflects changedSettings.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case QuickViewController.REQUEST_CODE_STATUS:
				App extra = (App) data
						.getSerializableExtra("extra_app");
				updateStatus(extra);
				break;
			case ContentSectionsActivity.REQUEST_CODE:
				ArrayList<String> sectionIdsSelected = data
						.getStringArrayListExtra("array_list_ids_sections");
				updateContentSections(sectionIdsSelected);
				break;
			case QuickViewController.REQUEST_CODE_DAYS:
				ArrayList<Integer> deliveryDayIndexes = data
						.getIntegerArrayListExtra("selected_days");
				updateDeliveryDaysSettings(deliveryDayIndexes);
				break;
			default:
				break;

			}

			invalidateOptionsMenu();

		}

	}

	/**
	 * The row text is updated first. The new ids are compared with the pending ids if there are
	 * any, otherwise with the subscription's ids. The comparison is by position, so the same ids
	 * in a different order count as a change.
	 */
	private void updateContentSections(ArrayList<String> selectedSectionsIds) {

		setSectionsText(selectedSectionsIds);

        ArrayList<String> actualSectionsIds = this.app.getSubscription().getSectionIds();
        // new selection of content sections's ids
		if (getChangedSettings()!=null){
			actualSectionsIds = getChangedSettings().getSectionIds();
		}

		if (!Arrays.equals(selectedSectionsIds.toArray(), actualSectionsIds.toArray())){
			fillChangedSettings();
			getChangedSettings().setSectionIds(selectedSectionsIds);
		}


	}

	/**
	 * Builds the count text, for example 3 gives "3 " plus the plural label. Any count that is not
	 * above one, 0 included, uses the singular label.
	 */
	private void setSectionsText(ArrayList<String> selectedSectionsIds) {

		StringBuilder sectionText = new StringBuilder();
		int actualNumberSections = selectedSectionsIds.size();
		sectionText.append(actualNumberSections);
		sectionText.append(" ");
		if (actualNumberSections > 1){
			sectionText.append(	getString(R.string.settings_content_sections_plural));
		} else {
			sectionText.append(getString(R.string.settings_content_sections_singular));

		}

		contentSectionsStateTextView.setText(sectionText);
	}

	/**
	 * With no pending edits, the pause date and the enabled flag are compared with the current app
	 * one at a time, and each difference is recorded. Once edits exist, both values are copied
	 * over without comparing. getPausedDate on the current app must not be null.
	 */
	private void updateStatus(App appInExtra) {
		String appInExtraPausedDate = appInExtra.getPausedDate();
		Boolean appInExtraEnabled = appInExtra.getSubscribed();
		if (getChangedSettings() == null) {
			String actualPausedDate = this.app.getPausedDate();
			if (!actualPausedDate.equals(appInExtraPausedDate)) {
				fillChangedSettings();

				getChangedSettings().setPausedUntil(appInExtraPausedDate);
				this.app = appInExtra;
				quickViewController.onActivityResultStatus(appInExtra);
			}

			Boolean actualEnabled = this.app.getSubscribed();
			if (appInExtraEnabled != actualEnabled) {
				fillChangedSettings();
                getChangedSettings().setEnabled(Boolean.toString(appInExtraEnabled));
                this.app = appInExtra;
				quickViewController.onActivityResultStatus(appInExtra);

			}
		} else {
			getChangedSettings().setEnabled(Boolean.toString(appInExtraEnabled));
            getChangedSettings().setPausedUntil(appInExtraPausedDate);
            this.app = appInExtra;
			quickViewController.onActivityResultStatus(appInExtra);
		}
	}

	/**
	 * @param deliveryDayIndexes
	 *            Day indexes, Sunday = 1
	 */


	private void updateDeliveryDaysSettings(
			ArrayList<Integer> deliveryDayIndexes) {

		// A null or empty selection shows unavailable and records nothing. Otherwise the selection
		// is compared by position with the days currently in effect, pending edits included.
		if (deliveryDayIndexes != null && deliveryDayIndexes.size() > 0) {

			deliveryDaysStateTextView
					.setText(this.performDaysDisplayLogic(deliveryDayIndexes));

			ArrayList<Integer> daysForDelivery = TimezoneUtils
					.getListDaysForDelivery(app, this.changedSettings);

			if (!Arrays.equals(daysForDelivery.toArray(),
			deliveryDayIndexes.toArray())) {
				fillChangedSettings();
				this.getChangedSettings().setDays(deliveryDayIndexes);
			}

		} else {
			deliveryDaysStateTextView
					.setText(getString(R.string.unavailable_data));
		}
	}

	/**
	 * Transforms day indexes (Sunday = 1, ...) to "Sun", ..., grouping
	 * everyday, weekends and weekdays
	 *
	 * @param daysInMobileFormat
	 *            Day indexes, Sunday = 1
	 * @return String description of the delivery days
	 */

	private String performDaysDisplayLogic(ArrayList<Integer> daysInMobileFormat) {
		// Worked examples: Sunday and Saturday (1, 7) gives the weekends label and a period.
		// Monday to Saturday (2 to 7) gives the weekdays label followed by ", Sat.". Monday and
		// Wednesday (2, 4) have no group, so they give "Mon, Wed.".
		String stateText = "";

		if (haveAllDaysOfTheWeek(daysInMobileFormat)) {
			stateText = getString(R.string.settings_delivery_days_lbl_everyday);
		} else if (haveAllWeekend(daysInMobileFormat)) {
			stateText = getString(R.string.settings_delivery_days_lbl_weekends);
		} else if (haveAllWeekdays(daysInMobileFormat)) {
			stateText = getString(R.string.settings_delivery_days_lbl_weekdays);
		}

		// After a group label, only days outside that group are appended. With no group, every
		// index is listed in the order the list holds them.
		if (!haveAllDaysOfTheWeek(daysInMobileFormat)) {
			for (int index : daysInMobileFormat) {
				if (haveAllWeekend(daysInMobileFormat)
						&& isNotWeekendDay(index)) {
					stateText += this.concatenateStringDay(stateText, index);
				} else if (haveAllWeekdays(daysInMobileFormat)
						&& isNotWeekDay(index)) {
					stateText += this.concatenateStringDay(stateText, index);

				} else if (!haveAllWeekdays(daysInMobileFormat)
						&& !haveAllWeekend(daysInMobileFormat)) {
					stateText += this.concatenateStringDay(stateText, index);
				}
			}
		}

		stateText += ".";

		return stateText;

	}

    /**
     * Returns only the piece to append, not the whole text; a comma is added only when there is
     * already text before it.
     */
    private String concatenateStringDay(String stateText, int index) {
        if (this.shouldHaveComma(stateText)) {
            return ", " + daysOfTheWeekShort.get(index);
        }
        else{
            return daysOfTheWeekShort.get(index);
        }
    }

    private boolean shouldHaveComma(String stateText) {
        return stateText!=null && !stateText.isEmpty();
    }

	private boolean isNotWeekDay(int fromIndex) {
		if (fromIndex == Calendar.MONDAY || fromIndex == Calendar.TUESDAY
				|| fromIndex == Calendar.WEDNESDAY
				|| fromIndex == Calendar.THURSDAY
				|| fromIndex == Calendar.FRIDAY) {
			return false;
		}
		return true;
	}

	private boolean isNotWeekendDay(int fromIndex) {
		if (fromIndex == Calendar.SATURDAY || fromIndex == Calendar.SUNDAY) {
			return false;
		}
		return true;
	}

	/**
	 * Any seven entries count as every day; which days they are is not checked.
	 */
	private boolean haveAllDaysOfTheWeek(ArrayList<Integer> daysInMobileFormat) {

		final int NUMBER_DAYS_OF_WEEK = 7;
		if (daysInMobileFormat.size() == NUMBER_DAYS_OF_WEEK) {
			return true;
		}

		return false;

	}

	/**
	 * Both Saturday and Sunday must be present; other days may be there too.
	 */
	private boolean haveAllWeekend(ArrayList<Integer> daysInMobileFormat) {

		if (daysInMobileFormat.contains(Calendar.SUNDAY)
				&& daysInMobileFormat.contains(Calendar.SATURDAY)) {
			return true;
		}
		return false;
	}

	/**
	 * True when all of Monday to Friday are present, whatever else the list contains.
	 */
	private boolean haveAllWeekdays(ArrayList<Integer> daysInMobileFormat) {

		if (daysInMobileFormat.contains(Calendar.MONDAY)
				&& daysInMobileFormat.contains(Calendar.TUESDAY)
				&& daysInMobileFormat.contains(Calendar.WEDNESDAY)
				&& daysInMobileFormat.contains(Calendar.THURSDAY)
				&& daysInMobileFormat.contains(Calendar.FRIDAY)) {
			return true;
		}

		return false;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Only the current App is stored; on recreation it comes back through
		// configureInitialAppData.
		outState.putSerializable(APP, app);

	}

	/**
	 * The pager listener callbacks are empty; the activity is registered only to meet the
	 * interface.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Opens the full-screen preview of this app's images, starting at the page of the view that
	 * was tapped.
	 */
	public class PreviewOnClickListener implements View.OnClickListener {

		App app;

		PreviewOnClickListener(App app) {
			this.app = app;
		}

		@Override
		public void onClick(View v) {
			Intent imagePreviewIntent = new Intent(QuickViewActivity.this,
					ZoomAblePreviewActivity.class);
			imagePreviewIntent.putStringArrayListExtra("images_urls",
					app.getImages());
			imagePreviewIntent.putExtra("piwikScreen",
					NSAnalytics.PiwikScreen.Samples);

		    int currentItemIndex = 0;
	        // The view tag must hold the page number as text. The finally block still adds the
	        // index if parsing throws, but the exception then propagates, so startActivity is
	        // never reached.
	        try{
	            currentItemIndex = Integer.valueOf(v.getTag().toString()).intValue();
	        }finally{
	            imagePreviewIntent.putExtra("index", currentItemIndex);
	        }

			QuickViewActivity.this.startActivity(imagePreviewIntent);
			QuickViewActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);

		}
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return this.piwikScreen;
	}


	public TextView getDeliveryTimeStateTextView() {
		return deliveryTimeStateTextView;
	}

	@Override
	public void onBackPressed() {
		// When the dialog is shown, the default back handling is skipped; the dialog's yes button
		// then performs it.
		if (!handleUnsavedChanges()) {
			super.onBackPressed();
		}

	}

	/**
	 * Shows the dialog only while there are pending edits and the controller has not recorded a
	 * done press. It returns true when the dialog was shown so the caller stops there.
	 */
	boolean handleUnsavedChanges() {
		boolean hasUnsavedChanges = false;
		if (!quickViewController.donePressed && hasSubscriptionChanges()) {
			Bundle args = new Bundle();
			args.putInt("int_title_res", R.string.warning_lbl);
			args.putInt("str_message", R.string.settings_save_msg);
			args.putInt("int_positive_res", android.R.string.yes);
			args.putInt("int_negative_res", android.R.string.no);
			AlertDialogFragment.newInstance(this,
					args, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Calls the superclass back handling directly, skipping this
								// class's override, so the dialog is not shown a second time.
								QuickViewActivity.super.onBackPressed();
								break;

							default:
								break;
							}

						}
					}).show(getFragmentManager(), "dialog");
			hasUnsavedChanges = true;
		}
		return hasUnsavedChanges;
	}

	public TextView getStatusStateTextView() {
		return this.statusStateTextView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Short-circuits: while the dialog is shown, the item is reported as handled and the
		// superclass never sees it. Answering yes then goes back rather than running the item's
		// action.
		return handleUnsavedChanges() || super.onOptionsItemSelected(item);
	}
}
