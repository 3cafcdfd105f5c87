/*
 * Launch screen with a wizard pager and a circle page indicator that moves on when a user is
 * already stored. After the pager is built, userIsLogged checks the stored version code, access
 * token and user. A logged-in user goes to AnalyticsActivity if analytics is not yet set, or to
 * MainActivity otherwise, and the splash finishes. In any other case all preferences are cleared
 * and the wizard stays on screen. The options menu is suppressed and the search key is swallowed.
 */
package com.hp.newsstand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.adapter.WizardPageAdapter;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.NSVersionPreferences;
import com.hp.newsstand.views.StatefulViewPager;
import com.hp.newsstand.views.viewpageindicator.CirclePageIndicator;

public class SplashActivity extends FragmentActivity {

    private StatefulViewPager splashViewPager;
    private CirclePageIndicator circlePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before content is set, so it runs ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        splashViewPager = (StatefulViewPager) findViewById(R.id.splash_view_pager);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.titles);

        // The pager is built even when userIsLogged is about to leave this screen.
        initializePager();

        userIsLogged();
    }

    private void userIsLogged() {
        NSSharedPreferences nsPrefs = NSApplication.getInstance().getPreferences();
        NSVersionPreferences nsVersionPrefs = NSApplication.getInstance().getVersionPreferences();

        // All three conditions must hold: e.g. version code 6 with a token and a user still counts
        // as not logged in and clears preferences.
        if (nsVersionPrefs.getVersionCode( ) >= 7 && nsPrefs.hasAccessToken( ) == true && nsPrefs.getUser() != null) {
            Intent intent = new Intent();
            if (nsPrefs.isAnalyticsSet() == false) {
                intent.setClass(SplashActivity.this, AnalyticsActivity.class);
            } else {
                intent.setClass(SplashActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        } else {
            // Every stored preference is wiped, so the next check starts from empty preferences.
            nsPrefs.clear();
        }
    }

    public void initializePager(){
        PagerAdapter adapter = new WizardPageAdapter(getSupportFragmentManager(), this);
        splashViewPager.setAdapter(adapter);
        // The indicator is bound after the adapter is attached to the pager.
        circlePageIndicator.setViewPager(splashViewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // The search key skips super's handling and is reported as unhandled; all other keys use
        // the default.
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    public StatefulViewPager getSplashViewPager() {
        return splashViewPager;
    }
}
