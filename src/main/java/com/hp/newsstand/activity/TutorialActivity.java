/*
 * Runs a swipeable tutorial with a dot indicator and a button that leads to the main screen. The
 * button fades in when the last page is selected and fades out on leaving it, and staying on the
 * last page for sixty seconds opens the main screen on its own. onCreate reads the incoming parent
 * extra, which sets the button text and is handed to the page adapter, then wires the indicator
 * and pager. Page selections drive the fade and the timer through the shared fields
 * lastScrolledIndex and sixtySecondsTimer. The button, the timer's finish and nothing else call
 * goToCatalog.
 */
package com.hp.newsstand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.hp.newsstand.R;
import com.hp.newsstand.adapter.TutorialPageAdapter;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.views.StatefulViewPager;
import com.hp.newsstand.views.viewpageindicator.CirclePageIndicator;

public class TutorialActivity extends BaseFragmentActivity implements View.OnClickListener {

    private StatefulViewPager tutorialViewPager;
    public final static int LAST_PAGE_INDEX = 2;
    CirclePageIndicator circlePageIndicator;
    Button button;
    public final static String PARENT_ACTIVITY = "parent_activity";

    public static enum IncomingParent {
        Analytics,
        Catalog
    }

    IncomingParent parentName;
    int lastScrolledIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Null when the extra is absent; the button then keeps its layout text and the adapter
        // receives null.
        parentName = (IncomingParent) intent.getSerializableExtra(PARENT_ACTIVITY);

        // Android requires window features to be requested before content is added, so this comes
        // ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        tutorialViewPager = (StatefulViewPager) findViewById(R.id.tutorial_view_pager);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        // Page selections reach PageChangeListener through the indicator, which is bound to the
        // pager in initializePager.
        getCirclePageIndicator().setOnPageChangeListener(new PageChangeListener());

        button = (Button) findViewById(R.id.btn_go_to_printables);
        if (parentName != null && parentName == IncomingParent.Analytics) {
            button.setText(getString(R.string.tutorial_browse_all_printables));
        }
        button.setOnClickListener(this);

        // Runs after parentName is read because the adapter is built with it.
        initializePager();
    }


    public void initializePager() {
        TutorialPageAdapter tutorialPageAdapter = new TutorialPageAdapter(getSupportFragmentManager(), parentName);
        tutorialViewPager.setAdapter(tutorialPageAdapter);
        // Bound after the adapter is set so the indicator can read the page count.
        circlePageIndicator.setViewPager(tutorialViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key bypasses super, so no default search action starts from this screen.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gets the {@link CirclePageIndicator} of this current page.
     */
    public CirclePageIndicator getCirclePageIndicator() {
        return circlePageIndicator;
    }


    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.Tutorial;
    }

    public IncomingParent getParentName() {
        return parentName;
    }

    /**
     * Built once in startTimer and then restarted on each later visit to the last page.
     */
    CountDownTimer sixtySecondsTimer = null;

    @Override
    public void onClick(View v) {
        // Cancelling first stops a running countdown from opening the main screen a second time.
        if (sixtySecondsTimer != null) {
            sixtySecondsTimer.cancel();
        }
        goToCatalog();
    }

    @Override
    protected void onDestroy() {
        // A tutorial left by Back or recreated must not open the catalog later.
        if (sixtySecondsTimer != null) {
            sixtySecondsTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Finishing after the start removes the tutorial from the back stack, so Back from the main
     * screen does not return here.
     */
    private void goToCatalog() {
        Intent intent = new Intent();
        intent.setClass(TutorialActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fades in whenever the last page is selected, but fades out only when the previous page was
     * the last one: going from 2 to 1 hides the button, while 0 to 1 leaves it alone. Reads
     * lastScrolledIndex before onPageSelected updates it.
     */
    private void performVisibility(int position) {
        if (position == LAST_PAGE_INDEX) {
            changeAlpha(button, true);
        } else if (lastScrolledIndex == LAST_PAGE_INDEX) {
            changeAlpha(button, false);
        }
    }

    /**
     * Method to handle fade in fade out
     *
     * @param v         view to be changed
     * @param isVisible marks it fade in or fade out
     */
    private void changeAlpha(final View v, final boolean isVisible) {

        if (v != null) {

            // Defaults to a fade-out from 1 to 0; a fade-in shows and enables the button before
            // animating, while a fade-out hides it only when the animation ends so the fade stays
            // visible.
            Animation alpha = new AlphaAnimation(1, 0);
            if (isVisible) {
                alpha = new AlphaAnimation(0, 1);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
            }
            alpha.setDuration(500);
            // Keeps the final alpha once the 500 ms animation is over.
            alpha.setFillAfter(true);
            v.startAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the fade-out changes state at the end, making the button gone and
                    // unclickable.
                    if (!isVisible) {
                        button.setVisibility(View.GONE);
                        button.setEnabled(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Listen to the scroll on {@link #tutorialViewPager}.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Called before lastScrolledIndex is updated, since the fade decision needs the
            // previous page.
            performVisibility(position);

            // Any page other than the last cancels the countdown, so the auto-advance only fires
            // after sixty uninterrupted seconds on the last page.
            if (position == LAST_PAGE_INDEX) {
                startTimer();
            } else {
                if (sixtySecondsTimer != null) {
                    sixtySecondsTimer.cancel();
                }
            }
            lastScrolledIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Builds the timer on first use: 60000 ms total with 1000 ms ticks, and each start counts the
     * full sixty seconds from the call.
     */
    private void startTimer() {
        if (sixtySecondsTimer == null) {
            sixtySecondsTimer = new CountDownTimer(60000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // not used
                }

                // When the countdown ends without interruption, the main screen opens exactly as a
                // button press would.
                public void onFinish() {
                    goToCatalog();
                }
            };
        }
        sixtySecondsTimer.start();
    }
}
