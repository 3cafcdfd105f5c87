package com.hp.newsstand.controller;

import android.view.MenuItem;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.activity.BaseFragmentActivity;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSUtil;

/**
 * Base controller implementation for the Base Fragment Activity
 * 
 */
public class BaseFragmentController {

    final BaseFragmentActivity mActivity;

    /**
     * Base constructor for this controller
     * 
     * @param activity to be synchronized {@link BaseFragmentActivity}
     */
    public BaseFragmentController(final BaseFragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Method to stop the Tracking of the screen
     */
    public void stop() {
        NSAnalytics.stopTrack(mActivity);
    }

    /**
     * Starts the tracking when signed in, sets the font to all views and
     * registers the current activity
     */
    public void start() {
        // Screens are tracked only with an access token, so signed-out screens send no views.
        if (NSApplication.getInstance().getPreferences().hasAccessToken()) {
            NSAnalytics.startTrack(mActivity);
            NSAnalytics.sendView(mActivity);
        }
        // Applied on every start to the whole decor view.
        NSUtil.applyFont(mActivity.getWindow().getDecorView());
        // Registered on each start, so the most recently started activity is the current one.
        NSApplication.getInstance().setCurrentActivity(mActivity);
    }

    /**
     * Method to implement android.R.id.home action from the action bar
     * 
     * @param item the menu item selected by the user
     */
    public void itemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up from the action bar behaves like Back by finishing this activity.
                mActivity.finish();
                break;
        }
    }

}
