package com.hp.newsstand.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This is view object extends the Android View Pager object.
 * It lets you enable and disable the swipe feature for Pager
 */
    public class StatefulViewPager extends ViewPager implements View.OnTouchListener{
    boolean isPagingEnabled = true;
    public StatefulViewPager( Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The pager registers itself as its own touch listener so onTouch can block swipes;
        // setting another listener would replace this one.
        setOnTouchListener(this);
    }

    public StatefulViewPager(final Context context) {
        this(context, null);
    }

    /**
     * Change setting for swipe pager
     * @param isPagingEnabled Setting for enabling swipe
     */
    public void setPagingEnabled(boolean isPagingEnabled) {
        this.isPagingEnabled = isPagingEnabled;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true consumes the event before the pager's own touch handling, so swipes do
        // nothing while paging is disabled.
        return !isPagingEnabled;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A swipe that starts over a page's child reaches the pager here, not in onTouch.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

}
