/*
 * Hosts a full-screen image pager, handing the work of filling it to a ZoomAblePreviewController
 * built with this activity. onCreate finds the pager first, reads an optional analytics screen
 * from the intent and then creates the controller, which can reach the pager through getViewPager.
 * Analytics views are sent on each start only when a screen was given.
 */
package com.hp.newsstand.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.ZoomAblePreviewController;
import com.hp.newsstand.util.NSAnalytics;

/**
 * Preview Activity that handles opening images in full screen.
 */
public class ZoomAblePreviewActivity extends FragmentActivity implements NSAnalytics.GAScreenInterface {
    /**
     * Tag for List of images url
     */
    public static final String IMAGES_URL = "images_urls";
    /**
     * Tag for current opened image index
     */
    public static final String SELECTED_INDEX = "index";
    /**
     * (Optional) Set this to the screen that this was called to send to piwik
     */
    public static final String PIWIK_SCREEN = "piwikScreen";

    private NSAnalytics.PiwikScreen piwikScreen;

    ViewPager viewPager;

    ZoomAblePreviewController zoomAblePreviewController;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_zoomable_preview);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Null if the caller did not set the extra, which turns off the view event in onStart.
        piwikScreen = (NSAnalytics.PiwikScreen) getIntent().getSerializableExtra(PIWIK_SCREEN);
        // Created after the pager lookup so the controller finds it ready.
        zoomAblePreviewController = new ZoomAblePreviewController(this);
        zoomAblePreviewController.create();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (piwikScreen != null) {
            NSAnalytics.sendView(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Swaps the transition animation for a fade while the preview is paused or closed.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return piwikScreen;
    }

    @Override
    public String getExtraInfo() {
        // No extra analytics detail is attached for this screen.
        return null;
    }
}
