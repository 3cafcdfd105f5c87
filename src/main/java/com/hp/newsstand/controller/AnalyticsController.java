package com.hp.newsstand.controller;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.util.AppVersion;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.NSVersionPreferences;

/**
 * Controller implementation for the Analytics activity
 *
 */
public class AnalyticsController {

    NSSharedPreferences preferences;
    /**
     * Stays false unless the launching intent says otherwise; decides both the action bar setup
     * and where click() navigates.
     */
    private boolean isFromAccount = false;
    AppVersion appVersion;

    final AnalyticsActivity mActivity;
    
    /**
     * Base constructor for the {@link AnalyticsController}
     * 
     * @param activity to be synchronized
     */
    public AnalyticsController(final AnalyticsActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Method to synchronize the activity {@link AnalyticsActivity} view components
     */
    public void create() {
        preferences = NSApplication.getInstance().getPreferences();
        appVersion = new AppVersion(mActivity);
        ActionBar actionBar = mActivity.getActionBar();

        Bundle extras = mActivity.getIntent().getExtras();
        if (extras != null) {
            setCheckedOption(preferences.isAnalyticsEnabled());
            isFromAccount = extras.getBoolean(AccountController.IS_FROM_ACCOUNT, false);
        }

        // On the first-run path up navigation is hidden so the user has to pick an option.
        if (actionBar != null && !isFromAccount) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    /**
     * Method to setup the description checked according to the user preference
     * 
     * @param flag if is set to true send analytics otherwise don't send
     */
    public void setCheckedOption(final boolean flag) {
        // Clear check options
        mActivity.getBtnAllow().setChecked(false);
        mActivity.getBtnDeny().setChecked(false);

        if (flag) {
            mActivity.getBtnAllow().setChecked(true);
        }
        else {
            mActivity.getBtnDeny().setChecked(true);
        }
    }

    /**
     * Method that sets whether or not user wants to send analytics
     * 
     * @param v the on click event
     */
    public void click(final View v) {
        // Any view other than check_allow counts as a refusal.
        boolean enabled = (v.getId() == R.id.check_allow);
        preferences.setAnalyticsEnabled(enabled);

        if (!isFromAccount) {
            String actualVersion = appVersion.getActualVersion();
            NSVersionPreferences versionPreferences = NSApplication.getInstance().getVersionPreferences();

            Intent intent = new Intent();
            // First-run path: a matching stored version goes straight to the main screen;
            // otherwise the tutorial opens and the version name and code are stored, so the next
            // pass skips it.
            if (versionPreferences.getLastVersion().equals(actualVersion)) {
                intent.setClass(mActivity, MainActivity.class);

            }
            else {
                intent.setClass(mActivity, TutorialActivity.class);
                versionPreferences.setLastVersion(actualVersion);
                versionPreferences.setLastVersionCode(appVersion.getActualVersionCode());
            }
            intent.putExtra("parent_activity",
                    TutorialActivity.IncomingParent.Analytics);
            mActivity.startActivity(intent);
            mActivity.finish();
        }

        // finish() does not end this method, so the check state and the analytics event are still
        // applied afterwards.
        mActivity.finish();
        setCheckedOption(enabled);
        sendAnalyticsEvent(enabled);
    }

    /**
     * Method to send the tracking to the analytics server
     * 
     * @param analytics the flag that verifies if the user allows sending the events to the server
     */
    void sendAnalyticsEvent(boolean analytics) {
        String eventKey = analytics ? "Send" : "Don't Send";
        NSAnalytics.sendEvent(mActivity.getPiwikScreen(), "Diagnostics", eventKey);
    }

    /**
     * Implementation for the onKeyDown handling in the Analytics activity.
     *
     * @param keycode The value in event.getKeyCode().
     * @return true for the search key, so that the event is not propagated further, false otherwise.
     */
    public boolean keyDown(int keycode) {
        // Consumes only the search key.
        return keycode == KeyEvent.KEYCODE_SEARCH;
    }
}
