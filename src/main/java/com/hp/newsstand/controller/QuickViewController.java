/*
 * Runs the quick view screen for one app. It fetches the app's detail from the server and then
 * picks one of three layouts, depending on whether a default printer is set and whether the app is
 * compatible with it. It re-runs that fetch when local printer broadcasts arrive, and it turns
 * taps on the screen's buttons and settings rows into print-latest, add-and-schedule and
 * save-settings requests or into other screens. The activity holds the shared state: the current
 * app, the pending changed settings and the view flippers. The request field marks whether a
 * detail fetch is outstanding. Most callbacks check that the activity is not finishing before
 * touching views, and show a toast instead when it is.
 */
package com.hp.newsstand.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.activity.BaseFragmentActivity;
import com.hp.newsstand.activity.ContentSectionsActivity;
import com.hp.newsstand.activity.DeliveryDaysActivity;
import com.hp.newsstand.activity.PrintersActivity;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.activity.StatusSettingActivity;
import com.hp.newsstand.adapter.DeliveryTimeAdapter;
import com.hp.newsstand.error.VolleyErrorHelper;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.fragment.DeliveryTimeFragmentDialog;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Settings;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.TimezoneUtils;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * One object bound to a single QuickViewActivity serves three roles: it receives printer
 * broadcasts, it listens for detail responses and errors, and it handles clicks on the screen's
 * views.
 */
public class QuickViewController extends BroadcastReceiver implements Response.Listener<App>, Response.ErrorListener,
        View.OnClickListener {

    /**
     * Passed to startActivityForResult when the status screen is opened from onClick.
     */
    public static final int REQUEST_CODE_STATUS = 100;
    /**
     * Passed to startActivityForResult when the delivery days screen is opened from onClick.
     */
    public static final int REQUEST_CODE_DAYS = 300;

    /**
     * Child index of the button switcher that requestSaveSettings shows while the save request
     * runs.
     */
    static final int BUTTON_PROGRESS = 1;

    /**
     * Set to true when a save starts. Reset to false by createOptionsMenu and by a successful
     * detail response.
     */
    public boolean donePressed = false;

    QuickViewActivity activity;

    /**
     * The outstanding app detail request, or null once a response or error has been handled while
     * the activity is alive.
     */
    NSRequest<App> request;

    public QuickViewController(QuickViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancel the app detail volley request;
     */
    public void cancelAppDetailRequest() {
        // The field is not cleared here; detailRequestInProgress reports false afterwards because
        // the request is marked canceled.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any of the three printer-change actions restarts the detail fetch, so the layout is
        // rebuilt for the new default printer.
        if (action.equals("default_changed_printer_default") ||
                action.equals("default_printer_changed") ||
                action.equals("add_new_printer")) {
            startupConfiguration();
        } else if (action.equals("PRINTERS_ON_DESTROY")) {
            // An outstanding detail request will reach performAppLogic, which sends the
            // not-supported broadcast itself, so it is not sent twice here.
            if (detailRequestInProgress()) {
                // Do nothing...will reenter when request comes back
            } else if (!isAppCompatible() && isDefaultPrinterPresent()) {
                broadcastToDefaultPrinterBanner();
            }
        }
    }

    /**
     * True from doAppDetailRequest until a response or error clears the field, and false after
     * cancelAppDetailRequest.
     */
    boolean detailRequestInProgress() {
        return (request != null && !request.isCanceled());
    }


    /**
     * Make the proper request
     * Update the view
     */
    public void startupConfiguration() {
        App app = activity.getApp();

        // With a default printer the URL carries that printer's id, so the server can judge
        // compatibility. Without one, only the app id is sent.
        if (isDefaultPrinterPresent()) {
            // use the default printer id
            String url = getAppDetailUrl(app);
            doAppDetailRequest(url);
        } else {
            // no printer: app id only
            String url = Constants.makeAppDetailUrl(app.getAppId());
            doAppDetailRequest(url);
        }

    }

    /**
     * make App Detail request
     */
    void doAppDetailRequest(String url) {
        // While the detail request runs, the view flipper shows child 1 and both button flippers
        // show child 0. An error switches the view flipper to child 2.
        activity.getViewFlipper().setDisplayedChild(1);
        activity.getBtnsFlipper().setDisplayedChild(0);
        activity.getBtnsSettingsFlipper().setDisplayedChild(0);
        // cancel the last request
        cancelAppDetailRequest();
        // Create new request
        request = new NSRequest<>(url, App.class, this, this);

        // The device's time zone id goes out as a TimeZone header with every detail request.
        // requestByBody adds the same header to saves.
        HashMap<String,String> map = new HashMap<>();

        String timeZoneString = Calendar.getInstance().getTimeZone().getID();
        map.put("TimeZone", timeZoneString);
        request.setExtraHeaders(map);

        // Add the request to the queue
        NSApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onResponse(App response) {
        // If the activity is finishing, the response is dropped and no views are touched.
        if (canPerformActivityUpdates()) {
            donePressed = false;
            request = null;
            activity.getViewFlipper().setDisplayedChild(1);
            updateAppView(response);
        }
    }

    /**
     * Update the view
     *
     * @param response the app received from the server
     */
    private void updateAppView(App response) {
        // Get the app from the response (async operation)
        activity.setApp(response);

        // setApp must run first, because performAppLogic's checks read compatibility from
        // activity.getApp() and not from the argument.
        performAppLogic(response);
    }

    /**
     * Populate the view based on the app and the default printer
     *
     * @param app the app to show
     */
    public void performAppLogic(App app) {
        // The cases are checked in order: compatible with a printer, incompatible with a printer,
        // and otherwise no printer, whatever the compatibility.
        if (isAppCompatible() && isDefaultPrinterPresent()) {
            // Subscribe/Install + Choose options
            activity.configureViewWhenPrinterIsCompatible(app);
        } else if (!isAppCompatible() && isDefaultPrinterPresent()) {
            // update the banner...
            // not supported
            broadcastToDefaultPrinterBanner();

            // The banner broadcast goes out before the incompatible layout is configured.
            activity.configureViewWhenPrinterNotCompatible(app);
        } else {
            // No printer setup
            activity.configureViewWhenNoPrinterSetUp(app);
        }
    }



    void broadcastToDefaultPrinterBanner() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process see it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("app_not_supported_by_printer"));
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        if (canPerformActivityUpdates()) {
            request = null;
            // Child 2 of the view flipper holds the error view. The retry button there leads back
            // into startupConfiguration through onClick.
            activity.getViewFlipper().setDisplayedChild(2); // Display the error
            activity.enableElements();
        }
    }

    /**
     * Sends the local "leaving_quick_view" broadcast.
     */
    public void restorePrinterDefaultBanner() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("leaving_quick_view"));
    }


    @Override
    public void onClick(View v) {
        // The app is read once before the switch, so every branch below uses the same instance.
        App app = activity.getApp();

        switch (v.getId()) {
            case R.id.retry:
                startupConfiguration();
                break;

            case R.id.btn_left:
                // The three checks are mutually exclusive. For a given app and printer state only
                // one runs: print latest, open the printer list, or open add printer.
                if (isAppCompatible() && isDefaultPrinterPresent()) {
                    performPrintLatestRequest();
                    sendAnalyticsEvent("Print Latest", app.getName());
                }
                if (!isAppCompatible() && isDefaultPrinterPresent()) {
                    activity.startActivity(new Intent(activity, PrintersActivity.class));
                }
                if (!isDefaultPrinterPresent()) {
                    activity.startActivity(new Intent(activity, AddPrinterActivity.class));
                }
                break;

            case R.id.btn_right:
                // The right button does nothing unless the app is compatible and a default printer
                // exists.
                if (isAppCompatible() && isDefaultPrinterPresent()) {
                    performScheduleRequest();
                    sendAnalyticsEvent("Schedule It", app.getName());
                }
                break;

            // Unlike btn_left, this button sends print latest with no compatibility or printer
            // check.
            case R.id.btn_print_latest_settings:
                performPrintLatestRequest();
                sendAnalyticsEvent("Print Latest", app.getName());
                break;

            case R.id.status_settings:
                Intent intent = new Intent(activity, StatusSettingActivity.class);
                intent.putExtra("extra_app", app);
                activity.startActivityForResult(intent, REQUEST_CODE_STATUS);
                break;

            case R.id.delivery_days_settings:
                Intent deliveryDaysIntent = new Intent(activity, DeliveryDaysActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("app_name", app.getName());
                // The selected days come from TimezoneUtils, which is given both the app and any
                // pending changed settings.
                bundle.putIntegerArrayList("days", TimezoneUtils.getListDaysForDelivery(activity.getApp(), activity.getChangedSettings()));
                ArrayList<Integer> publicationDays = app.getPublication().getDays();
                int appToDeviceOffset = TimezoneUtils.appToDeviceOffset(app);

                // When the app's offset from the device is negative, the publication days pass
                // through TimezoneUtils.getDays with -1 before they are offered as available days.
                // Otherwise they are passed unchanged.
                if (appToDeviceOffset < 0) {
                    publicationDays = TimezoneUtils.getDays(publicationDays, -1);
                }
                bundle.putIntegerArrayList("available_days", publicationDays);

                deliveryDaysIntent.putExtras(bundle);

                activity.startActivityForResult(deliveryDaysIntent, REQUEST_CODE_DAYS);
                break;

            case R.id.delivery_time_settings:

                // The row stays unclickable while the dialog is up.
                // DeliveryTimeDialogListenerImpl.onDismiss makes it clickable again.
                activity.getDeliveryTimeRow().setClickable(false);
                // The preselected index comes from the pending time if one exists, otherwise from
                // the subscription's time, converted by TimezoneUtils for this app.
                int position = TimezoneUtils.minutesToDeviceTimezoneHours(getActualTime(), activity.getApp());
                String[] deliveryTimes = activity.getResources().getStringArray(R.array.delivery_time_array);
                // The labels are rotated by the same offset used for the index, so the position
                // matches the label shown.
                deliveryTimes = changeTimeAccordingTimezone(deliveryTimes, app);

                DeliveryTimeFragmentDialog.DeliveryTimeDialogListener deliveryTimeDialogListener = new DeliveryTimeDialogListenerImpl(new DeliveryTimeAdapter(activity, position, deliveryTimes));

                DeliveryTimeFragmentDialog dialog = DeliveryTimeFragmentDialog.newInstance(activity, position, deliveryTimeDialogListener);
                dialog.show(activity.getSupportFragmentManager(), "dialog");

                sendAnalyticsEvent("Delivery Time", app.getName());

                break;

            case R.id.content_sections_settings:
                Intent intentContentSections = new Intent(activity, ContentSectionsActivity.class);
                intentContentSections.putExtra("extra_app", app);
                // Pending edits take precedence over the settings derived from the app's current
                // subscription.
                Settings settings = activity.getChangedSettings() != null
                        ? activity.getChangedSettings() : app.convertToSettings();
                intentContentSections.putExtra("extra_subscription", settings);
                activity.startActivityForResult(intentContentSections, ContentSectionsActivity.REQUEST_CODE);
                break;
        }
    }

    /**
     * Rotates the labels left by the app-to-device offset and appends "*" to each label that wraps
     * from the front to the back. A negative offset becomes its positive equivalent: with 24
     * labels, -3 becomes 21 steps. Example with offset 2 and [a,b,c,…]: step 1 gives [b,c,…,a*],
     * step 2 gives [c,…,a*,b*]. Arrays.asList is backed by the array, so the passed array itself
     * is changed and returned.
     */
    public String[] changeTimeAccordingTimezone(String[] times, App app) {
        int appToDeviceTimeDiff = TimezoneUtils.appToDeviceOffset(app);
        if (appToDeviceTimeDiff < 0) {
            appToDeviceTimeDiff = times.length + appToDeviceTimeDiff;

        }
        for (int i = 0; i < appToDeviceTimeDiff; i++) {
            times[0] += "*";
            Collections.rotate(Arrays.asList(times), -1);
        }


        return times;
    }

    /**
     * Every event also carries the current app's name as an extra value after the label.
     */
    public void sendAnalyticsEvent(String category, String action,
                                   String label) {

        NSAnalytics.sendEvent(activity.getPiwikScreen(),
                category, action, label, activity.getApp().getName());

    }

    /**
     * The two-argument form uses the screen name as category. So sendAnalyticsEvent("Print
     * Latest", name) sends category=screen name, action="Print Latest", label=name.
     */
    public void sendAnalyticsEvent(String action, String label) {
        sendAnalyticsEvent(activity.getPiwikScreen().screenName,
                action, label);
    }


    /**
     * Send request to add and schedule
     */
    void performScheduleRequest() {
        App app = activity.getApp();

        activity.getBtnsFlipper().setDisplayedChild(0);
        activity.getBtnsSettingsFlipper().setDisplayedChild(0);

        String defaultPrinterId = NSApplication.getInstance().getPreferences().getDefaultPrinter().getPrinterId();

        ArrayList<String> urls = new ArrayList<>();
        urls.add(Constants.makeAddAppUrl(app.getAppId(), app.getPublicationId(), defaultPrinterId));
        urls.add(getAppDetailUrl(app));

        AddAndScheduleRequestManager manager = new AddAndScheduleRequestManager(urls);
        manager.doRequest();
    }

    /**
     * Requires a default printer. Callers reach it only after isDefaultPrinterPresent is true, or
     * from performScheduleRequest.
     */
    private String getAppDetailUrl(App app) {
        String defaultPrinterId = NSApplication.getInstance().getPreferences().getDefaultPrinter().getPrinterId();
        return Constants.makeAppDetailUrl(app.getAppId(), defaultPrinterId);
    }

    /**
     * The print-latest request is not stored in the request field. cancelAppDetailRequest does not
     * cancel it, and detailRequestInProgress does not count it.
     */
    void performPrintLatestRequest() {
        activity.getBtnsFlipper().setDisplayedChild(0);
        activity.getBtnsSettingsFlipper().setDisplayedChild(0);
        NSApplication app = NSApplication.getInstance();

        // Format URL
        String printLatestEndpoint = String.format(Constants.PRINT_LATEST,
                activity.getApp().getAppId(), app.getPreferences().getDefaultPrinter().getPrinterId());
        PrintLatestRequestListener listener =
                new PrintLatestRequestListener();

        NSRequest<Object> printLatestRequest = new NSRequest<>(printLatestEndpoint, Object.class,
                listener, listener);

        app.getRequestQueue().add(printLatestRequest);
    }

    boolean isDefaultPrinterPresent() {
        return NSApplication.getInstance().getPreferences().getDefaultPrinter() != null;
    }

    /**
     * Returns the boxed flag from the activity's current app. It changes whenever setApp replaces
     * that app.
     */
    Boolean isAppCompatible() {
        return activity.getApp().getCompatible();
    }

    /**
     * Shows "paused until" with a medium-format date when the app is subscribed and paused, "on"
     * when subscribed and not paused, and "off" otherwise. A date that fails to parse is shown as
     * the invalid-date string.
     */
    public void onActivityResultStatus(App app) {
        TextView statusStateTextView = activity.getStatusStateTextView();

        if (app.getSubscribed()) {
            if (app.isPaused()) {
                DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                String pausedFormattedDate = "";
                try {
                    pausedFormattedDate = mediumDateFormat.format(app.getPauseDateAsDate());
                } catch (ParseException e) {
                    pausedFormattedDate = NSApplication.getInstance().getString(R.string.invalide_date_received);
                }
                statusStateTextView.setText(activity.getString(R.string.settings_status_paused_printable, pausedFormattedDate));
            } else {
                statusStateTextView.setText(R.string.settings_status_printable_on);
            }
        } else {
            statusStateTextView.setText(R.string.settings_status_printable_off);
        }

        // Changed settings must already exist here, because they are dereferenced without a null
        // check. They take the enabled flag as the string "true" or "false", plus the pause date.
        Settings changedSettings = activity.getChangedSettings();

        changedSettings.setEnabled(String.valueOf(app.getSubscribed()));
        changedSettings.setPausedUntil(app.getPausedDate());
    }

    /**
     * Handles both outcomes of print latest. In each case it switches both button flippers back to
     * child 1 and shows an OK dialog, or only a toast if the activity is finishing. It also serves
     * as the dialog's click listener and just dismisses it.
     */
    public class PrintLatestRequestListener implements Response.Listener<Object>, Response.ErrorListener, DialogInterface.OnClickListener {

        @Override
        public void onResponse(Object response) {
            NSApplication app = NSApplication.getInstance();
            if (canPerformActivityUpdates()) {
                activity.getBtnsFlipper().setDisplayedChild(1);
                activity.getBtnsSettingsFlipper().setDisplayedChild(1);

                // Warn about action only if activity is visible.
                Bundle arguments = new Bundle();
                arguments.putInt("int_title_res", R.string.quickv_print_last_lbl);
                arguments.putInt("int_neutral_res", android.R.string.ok);
                arguments.putInt("str_message", R.string.quickv_print_last_success_lbl);
                showDialog(arguments, this);
            } else {
                String message = app.getString(R.string.quickv_print_last_success_lbl);
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            NSApplication app = NSApplication.getInstance();
            // The error is mapped to a string resource id before the branch, so the dialog and the
            // toast show the same message.
            int message = VolleyErrorHelper.getPrintLatestRequestErrorMessage(error);

            if (canPerformActivityUpdates()) {
                activity.getBtnsFlipper().setDisplayedChild(1);
                activity.getBtnsSettingsFlipper().setDisplayedChild(1);

                Bundle arguments = new Bundle();
                arguments.putInt("int_title_res", R.string.quickv_sorry_lbl);
                arguments.putInt("int_neutral_res", android.R.string.ok);
                arguments.putInt("str_message", message);
                showDialog(arguments, this);
            } else {
                Toast.makeText(app, message,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }


    }


    /**
     * Helper class to schedule an app.
     * Make an add app request followed by an app detail request
     */
    public class AddAndScheduleRequestManager implements Response.Listener<App>, Response.ErrorListener {

        ArrayList<String> urls;

        public AddAndScheduleRequestManager(ArrayList<String> urls) {
            this.urls = urls;
        }

        /**
         * Extracts the next url,
         * builds a request
         * and enqueues the request
         */
        public void doRequest() {
            NSApplication.getInstance().getRequestQueue().add(getNextRequest());
        }

        @Override
        public void onResponse(App response) {
            // This is the activity's current app. The final branch swaps it for the server's
            // response.
            App app = activity.getApp();

            // The app responded. If we still have urls to query then populate the app
            // instance with the new response.
            // Else the request is successful and we can populate the view
            if (urls.size() <= 0) { // no more urls to handle
                app = response;
                // Update the view
                if (canPerformActivityUpdates()) {
                    updateAppView(app);

                    // Warn about action only if activity is visible.
                    Bundle arguments = new Bundle();
                    arguments.putInt("int_title_res", R.string.congrats_lbl);
                    arguments.putInt("int_neutral_res", android.R.string.ok);
                    arguments.putInt("str_message", R.string.quickv_subscription_success_lbl);
                    showDialog(arguments, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.dismiss();
                        }
                    });
                } else {
                    String message = NSApplication.getInstance().getString(R.string.quickv_subscription_success_lbl);
                    Toast.makeText(NSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
                }
            } else { // Still have urls to handle

                // In the worst case the printing subscription was added
                // so consider that for the population and update the view
                app.setInstalled(true);
                app.setSubscribed(true);

                // Do another request
                doRequest();
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Inform user about error
            int message = VolleyErrorHelper.getScheduleMessage(error);

            if (canPerformActivityUpdates()) {
                activity.getBtnsFlipper().setDisplayedChild(1);
                activity.getBtnsSettingsFlipper().setDisplayedChild(1);
                // Refresh
                performAppLogic(activity.getApp());

                Bundle arguments = new Bundle();
                arguments.putInt("int_neutral_res", android.R.string.ok);
                arguments.putInt("str_message", message);
                showDialog(arguments, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                Toast.makeText(NSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Builds a request and removes the url from the list
         *
         * @return the next request
         */
        public Request<App> getNextRequest() {
            // Removes from the front, so URLs run in the order they were given. It is called only
            // while URLs remain: two at the start, and later only after checking that the list is
            // not empty.
            return new NSRequest<>(urls.remove(0), App.class, this, this);
        }
    }


    /**
     * Resets donePressed and wires the Done button to log an event and then save the pending
     * settings.
     */
    public void createOptionsMenu() {
        donePressed = false;

        activity.getBtnDone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAnalyticsEvent("Settings",
                        "Done",
                        activity.getApp().getName());
                requestSaveSettings();
            }
        });

    }

    /**
     * Locks the screen, shows the progress child, and POSTs the changed settings, converted to UTC
     * days, to the subscription's save endpoint. Changed settings must be non-null, because
     * getSettingsUTCCopy copies them.
     */
    public void requestSaveSettings() {
        activity.disableElements();

        Settings changedSettings = activity.getChangedSettings();
        donePressed = true;
        activity.getRootView().setEnabled(false);
        activity.getButtonSwitcher().setDisplayedChild(BUTTON_PROGRESS);

        String url = String.format(Constants.SAVE_SETTINGS, activity.getApp()
                .getSubscription().getId());
        SendSubscriptionRequestListener listener = new SendSubscriptionRequestListener();
        Settings settingsUTCCopy = getSettingsUTCCopy(changedSettings);

        NSRequest<Object> saveSettingsRequest = requestByBody(settingsUTCCopy, url, listener);

        //set header
        HashMap<String, String> map = new HashMap<>();

        String timeZoneString = Calendar.getInstance().getTimeZone().getID();
        map.put("TimeZone", timeZoneString);
        saveSettingsRequest.setExtraHeaders(map);

        NSApplication.getInstance().getRequestQueue().add(saveSettingsRequest);
    }

    /**
     * Works in whole hours. Example: time 600 min gives 10; with device offset -5, timeClockDvc =
     * (10-5+24)%24 = 5. If that hour is below the one derived from the app's offsets, the days
     * pass through getDays with +1. Each day is then set at that hour in the device zone and moved
     * back by the device offset. Monday at 01:00 with offset +3 lands on Sunday, while Monday at
     * 05:00 with offset -5 stays Monday.
     */
    private Settings getSettingsUTCCopy(Settings changedSettings) {
        Settings settingsUTCCopy = changedSettings.copy();

        int timeClock = (changedSettings.getTime() / 60);
        int deviceOffset = TimezoneUtils.getDeviceTimezoneOffsetInHours();
        int appOffset = TimezoneUtils.getAppTimezoneOffsetInHours(activity.getApp());

        int timeClockDvc = (timeClock + deviceOffset + 24) % 24;


        int deviceMinusApp =  (deviceOffset - appOffset);
        int showTimeInTimezone = (deviceMinusApp + (activity.getApp().getOffset() / 60));
        int correctTimeClockDvc = (showTimeInTimezone + 24) % 24;

        ArrayList<Integer> days = settingsUTCCopy.getDays();

        if (timeClockDvc < correctTimeClockDvc) {
            days = TimezoneUtils.getDays(days, 1);
        }

        ArrayList<Integer> utcDays = new ArrayList<>();
        for (Integer day : days) {
            // Only DAY_OF_WEEK is read back. add rolls into the neighbouring day when the hour
            // moves past midnight.
            Calendar calendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());
            calendar.set(Calendar.DAY_OF_WEEK, day);
            calendar.set(Calendar.HOUR_OF_DAY, timeClockDvc);
            calendar.add(Calendar.HOUR_OF_DAY, -deviceOffset);
            utcDays.add(calendar.get(Calendar.DAY_OF_WEEK));
        }
        settingsUTCCopy.setDays(utcDays);
        return settingsUTCCopy;
    }

    /**
     * Serializes the settings to JSON with Gson and sends the UTF-8 bytes as the POST body, with
     * Content-Type and TimeZone headers.
     */
    NSRequest<Object> requestByBody(Settings settings, String url, SendSubscriptionRequestListener listener) {
        Gson gson = new Gson();
        String body = gson.toJson(settings);
        byte[] bytesBody = body.getBytes(Charset.forName("UTF-8"));

        HashMap<String, String> map = new HashMap<>();

        map.put("Content-Type", "application/x-www-form-urlencoded");
        String timeZoneString = Calendar.getInstance().getTimeZone().getID();
        map.put("TimeZone", timeZoneString);

        return new NSRequest<>(Request.Method.POST, url, bytesBody, map, Object.class, listener, listener);
    }


    /**
     * Returns minutes. A pending edit in the changed settings overrides the subscription's saved
     * time.
     */
    public int getActualTime() {
        int actualSubscriptionTime = activity.getApp().getSubscription().getTime();

        if (activity.getChangedSettings() != null) {
            actualSubscriptionTime = activity.getChangedSettings().getTime();
        }

        return actualSubscriptionTime;
    }

    /**
     * Rebuilds the view from an app already in hand, with no network request, and shows child 1 on
     * the view and button flippers.
     */
    public void updateOnActivityRecreated(App response) {
        updateAppView(response);
        activity.getViewFlipper().setDisplayedChild(1);
        activity.getBtnsFlipper().setDisplayedChild(1);
    }

    /**
     * Both outcomes update the quick view only if it is not finishing. The result dialog is shown
     * on NSApplication's current activity, and only when one is set. A success also sends the
     * local "refreshPrintables" broadcast whether or not the activity is finishing.
     */
    public class SendSubscriptionRequestListener implements Response.Listener<Object>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {


            makeUpdatesSafelyError();
            BaseFragmentActivity currentActivity = NSApplication.getInstance()
                    .getCurrentActivity();

            if (currentActivity != null) {
                Bundle arguments = new Bundle();
                arguments.putInt("int_title_res",
                        R.string.error_lbl);
                arguments.putInt("int_positive_res",
                        android.R.string.ok);
                arguments.putInt("str_message",
                        R.string.settings_save_msg_error);
                AlertDialogFragment.newInstance(currentActivity, arguments, null)
                        .show(currentActivity.getFragmentManager(),
                                "dialog_settings");
            }
        }

        @Override
        public void onResponse(Object response) {

            makeUpdatesSafelySuccess();
            BaseFragmentActivity currentActivity = NSApplication.getInstance()
                    .getCurrentActivity();

            if (currentActivity != null) {
                Bundle arguments = new Bundle();
                arguments.putInt("int_title_res", R.string.success_lbl);
                arguments.putInt("int_positive_res", android.R.string.ok);
                arguments.putInt("str_message", R.string.settings_save_msg_success);
                AlertDialogFragment.newInstance(currentActivity, arguments, null)
                        .show(currentActivity.getFragmentManager(), "dialog_settings");
            }

            // Ask listeners to refresh the printables
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refreshPrintables"));
        }

        /**
         * The app must be updated before clearChangedSettings, because getSettingsUTCCopy reads
         * the changed settings that are about to be cleared.
         */
        void makeUpdatesSafelySuccess() {
            if (!activity.isFinishing()) {
                activity.getApp().update(getSettingsUTCCopy(activity.getChangedSettings()));
                activity.clearChangedSettings();
                activity.invalidateOptionsMenu();
                performAppLogic(activity.getApp());
                activity.enableElements();
            }
        }

        /**
         * The app is still updated from the changed settings, but on error they are kept rather
         * than cleared.
         */
        void makeUpdatesSafelyError() {
            if (!activity.isFinishing()) {
                activity.getApp().update(getSettingsUTCCopy(activity.getChangedSettings()));

                activity.invalidateOptionsMenu();
                activity.enableElements();
            }
        }
    }

    void showDialog(Bundle arguments, DialogInterface.OnClickListener listener) {
        // Dialogs are shown on the quick view activity's fragment manager under the tag "dialog".
        AlertDialogFragment.newInstance(activity, arguments, listener).show(activity.getFragmentManager(), "dialog");
    }

    /**
     * Finishing is the only condition checked. The activity being stopped or paused does not block
     * updates.
     */
    boolean canPerformActivityUpdates() {
        return !activity.isFinishing();
    }

    /**
     * The adapter holds the selected row while the dialog is open. Picking a row only moves the
     * adapter's selection, and nothing reaches the settings until the positive button is pressed.
     */
    public class DeliveryTimeDialogListenerImpl extends DeliveryTimeFragmentDialog.DeliveryTimeDialogListener {


        private DeliveryTimeAdapter adapter;

        public DeliveryTimeDialogListenerImpl(DeliveryTimeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected DeliveryTimeAdapter getAdapter() {
            return adapter;
        }

        @Override
        protected void onSelectItem(int position) {
            this.adapter.setSelectedItem(position);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClickCancel(DialogInterface dialog) {
            dialog.dismiss();
        }

        @Override
        public void onClickPositiveButton(DialogInterface dialog) {
            dialog.dismiss();

            int actualTime = getActualTime();
            int actualPosition = TimezoneUtils.minutesToDeviceTimezoneHours(actualTime, activity.getApp());
            int newPosition = adapter.getSelectedItem();

            // If the index is unchanged, the settings are neither filled nor touched, so no save
            // becomes pending.
            if (newPosition != actualPosition) {
                String[] times = activity.getResources().getStringArray(R.array.delivery_time_array);

                // The label is rebuilt with the same rotation as the dialog list, so newPosition
                // indexes the same text the user picked.
                String newTime = changeTimeAccordingTimezone(times, activity.getApp())[newPosition];
                activity.getDeliveryTimeStateTextView().setText(newTime);

                // The chosen index is stored as a UTC time in minutes, the unit that getActualTime
                // and getSettingsUTCCopy read.
                int newTimeInMinutesUTC = TimezoneUtils.indexToUTCTimeInMinutes(newPosition, activity.getApp());

                // fillChangedSettings runs before getChangedSettings is dereferenced. Elsewhere,
                // getActualTime treats the changed settings as possibly null.
                activity.fillChangedSettings();
                activity.getChangedSettings().setTime(newTimeInMinutesUTC);
                activity.invalidateOptionsMenu();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs on every dismissal, whether cancel, positive or outside, so the row locked in
            // onClick always becomes clickable again.
            activity.getDeliveryTimeRow().setClickable(true);
        }
    }
}
