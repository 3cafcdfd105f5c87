/*
 * Handles the status-settings events for StatusSettingsFragment: it edits the fragment's App in
 * place and marks the change so the fragment can hand it back. Turning the switch on clears any
 * pause. Tapping the pause label opens a calendar set to tomorrow, and the chosen date pauses the
 * printable if it lies in the future. Each handler sends an analytics event and then calls the
 * fragment's updateContent, which sets the switch through setSwitchEnabledWithoutDispatchEvent so
 * the redraw does not call onCheckedChanged again.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.doomonafireball.betterpickers.calendardatepicker.NSCalendarDatePickerDialog;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.model.App;
import com.hp.newsstand.util.NSAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StatusSettingsFragmentController implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, NSCalendarDatePickerDialog.OnDateSetListener {

    StatusSettingsFragment fragment;

    /**
     * Set by either handler and never cleared; the fragment's setResult reads it.
     */
    boolean changedValues = false;

    String printerId;

    public StatusSettingsFragmentController(StatusSettingsFragment statusSettingsFragment) {
        this.fragment = statusSettingsFragment;

        // Read once, at construction, and assumes getDefaultPrinter returns a printer at that
        // point.
        printerId = NSApplication.getInstance().getPreferences().getDefaultPrinter().getPrinterId();
    }

    /**
     * The view that opened the picker, kept so the dismiss listener can make it clickable again.
     */
    private View view;

    @Override
    public void onClick(View view) {
        this.view = view;

        // Stops repeat taps from opening a second picker until the dialog is dismissed.
        view.setClickable(false);

        FragmentManager fm = fragment.getActivity()
                .getSupportFragmentManager();

        /**
         * Set the next day prefilled
         */
        Calendar calMin = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over into the next month or year: from 31 December it gives
        // 1 January, and minYear becomes the next year.
        calMin.add(Calendar.DAY_OF_MONTH, 1);
        int minYear = calMin.get(Calendar.YEAR);

        NSCalendarDatePickerDialog calendarDatePickerDialog = NSCalendarDatePickerDialog
                .newInstance(this, minYear, calMin.get(Calendar.MONTH),
                        calMin.get(Calendar.DAY_OF_MONTH));
        Bundle arguments = new Bundle();
        arguments.putInt("header_title", R.string.my_printables_lbl_pause_scheduled);
        calendarDatePickerDialog.setArguments(arguments);
        // Allows eleven years, from tomorrow's year Y up to Y + 10.
        calendarDatePickerDialog.setYearRange(minYear, minYear + 10);
        calendarDatePickerDialog.show(fm, "fragment_date_picker");
        calendarDatePickerDialog.setOnDismissListener(new NSCalendarDatePickerDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                StatusSettingsFragmentController.this.view.setClickable(true);
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        sendEvent("Status", isChecked ? "On" : "Off");
        App app = fragment.getApp();
        app.setSubscribed(isChecked);
        // Turning the schedule on while paused ends the pause and sets the stored date to today,
        // in yyyy-MM-dd form.
        if (app.isPaused() && isChecked) {
            app.setPaused(false);

            //set the current date
            app.setPausedDate(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));


            fragment.getPauseSchedule().setEnabled(true);
        }


        // Redraws the screen, which also resets the switch without calling this handler again.
        fragment.updateContent();

        changedValues = true;
    }

    void sendEvent(String category, String action, String label) {
        NSAnalytics.sendEvent(NSAnalytics.PiwikScreen.Status,
                category,
                action,
                label);
    }

    void sendEvent(String action, String label) {
        sendEvent("Status", action, label);
    }

    @Override
    public void onDateSet(NSCalendarDatePickerDialog dialog, int year,
                          int monthOfYear, int dayOfMonth) {


        sendEvent("Pausing",
                "Pause Printables",
                String.format("year:%d-month:%d-day:%d", year, monthOfYear + 1, dayOfMonth));
        Calendar cal = Calendar.getInstance();
        // Only the date fields change, so the current time of day stays. Choosing today therefore
        // gives a moment just before the fresh time it is compared with below, which unpauses;
        // tomorrow or later pauses.
        cal.set(year, monthOfYear, dayOfMonth);
        Date date = cal.getTime();
        if (date.after(Calendar.getInstance().getTime())) {
            fragment.getApp().setPaused(true);
            DateFormat yearMonthDay = new SimpleDateFormat("yyyy-MM-dd");
            fragment.getApp().setPausedDate(yearMonthDay.format(date));
        } else {
            fragment.getApp().setPaused(false);
        }

        fragment.updateContent();

        changedValues = true;

    }

    public void setSwitchEnabledWithoutDispatchEvent(Boolean enabled) {
        Switch switcher = fragment.getScheduleSwitch();
        //remove listener while checked is set programmaticly
        switcher.setOnCheckedChangeListener(null);
        switcher.setChecked(enabled);
        // Attaches this controller again so later taps by the user are handled.
        switcher.setOnCheckedChangeListener(this);
    }

    public boolean hasChangedValues() {
        return changedValues;
    }

}
