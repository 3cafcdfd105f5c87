/*
 * Draws a row of page dots for a ViewPager and keeps the filled dot on the selected page.
 * setViewPager registers this view as the pager's page change listener and reads the current item.
 * onPageSelected then moves the filled dot. The page count comes from the pager's adapter on each
 * measure and draw. All three page-change events are forwarded to the one listener set through
 * setOnPageChangeListener, if any.
 */
package com.hp.newsstand.views.viewpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of a ViewPager, the current page's filled and the others outlined.
 * It becomes the pager's page change listener and forwards every call to the listener given by
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    ViewPager.OnPageChangeListener listener;
    int currentPage;
    final float radius;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, so on a density-2 screen it is 8 px and the stroke is 2
        // px.
        radius = 4 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius / 4);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This replaces any listener already on the pager. Other code must register through
        // setOnPageChangeListener to keep getting events.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Without a pager or adapter the count is 0, so onDraw draws nothing and the width is padding
     * only.
     */
    int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Circles sit three radii apart, centre to centre.
        int width = (int) (getPaddingLeft() + getPaddingRight() + 3 * radius * getCount());
        // The height leaves half a radius above and below a circle's diameter.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 3 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // This centres the row within the padded width. Example: a width of 100, no padding,
        // radius 8 and 3 pages give 26, so the centres are at 26, 50 and 74.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * radius * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + 3 * radius * i, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The filled dot changes only on selection, not while a page is partly scrolled.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
