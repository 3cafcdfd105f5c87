/*
 * Settings screen for one printable's scheduled printing; the printable is passed in as an App
 * under "extra_app". A switch toggles the subscription, and a pause label opens a date picker.
 * Both events go to a controller that edits the same App and calls updateContent to redraw. When
 * the screen closes, setResult hands the edited App back only if the controller recorded a change.
 */
package com.hp.newsstand.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.model.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

public class StatusSettingsFragment extends Fragment {

    StatusSettingsFragmentController controller;

    TextView printableName;
    Switch scheduleSwitch;
    TextView pauseSchedule;

    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must be read before the controller or the views use app.
        app = (App) getArguments().getSerializable("extra_app");

        // A new controller is created with each view, before setupViews wires it in as the
        // listener.
        controller = new StatusSettingsFragmentController(this);

        View view = inflater.inflate(R.layout.settings_status_fragment, container, false);

        findViews(view);
        setupViews();

        return view;
    }

    void setupViews() {

        // Runs before the switch listener is attached, so the initial check state is not counted
        // as a user change.
        updateContent();

        scheduleSwitch.setOnCheckedChangeListener(controller);

        pauseSchedule.setOnClickListener(controller);

        printableName.setText(app.getName());
    }

    void findViews(View view) {
        printableName = (TextView) view.findViewById(R.id.tv_printable_name);
        scheduleSwitch = (Switch) view.findViewById(R.id.switcher);
        pauseSchedule = (TextView) view.findViewById(R.id.pause_scheduled_printing);
    }

    /**
     * Redraws from app: the switch mirrors the subscription, and the pause label is enabled only
     * while subscribed. A paused app shows its pause date in the locale's medium style, or a fixed
     * message if the stored date cannot be parsed.
     */
    public void updateContent() {
        controller.setSwitchEnabledWithoutDispatchEvent(app.getSubscribed());

        pauseSchedule.setEnabled(app.getSubscribed());

        if(!app.isPaused()) {
            pauseSchedule.setText(R.string.settings_status_pause_printable);
        } else {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String text = null;
            try {
                text = dateFormat.format(app.getPauseDateAsDate());
            } catch (ParseException e) {
                text = NSApplication.getInstance().getString(R.string.invalide_date_received);
            }

            pauseSchedule.setText(getString(R.string.settings_status_paused_printable, text));

            // Overrides the earlier setting, so a paused app shows its switch off even when it is
            // subscribed.
            controller.setSwitchEnabledWithoutDispatchEvent(Boolean.FALSE);
        }
    }

    public App getApp() {
        return app;
    }

    public Switch getScheduleSwitch() {
        return scheduleSwitch;
    }

    public TextView getPauseSchedule() {
        return pauseSchedule;
    }

    public void setResult(FragmentActivity activity) {
        if (controller.hasChangedValues()) {
            Intent intent = new Intent();
            intent.putExtra("extra_app", app);
            // If nothing changed, no result is set and the activity's result stays as it was.
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

}
