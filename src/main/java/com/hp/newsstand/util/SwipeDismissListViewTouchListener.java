/*
 * Tracks one touch gesture at a time over a ListView so that a row can be dragged sideways and
 * dismissed. ACTION_DOWN picks the row under the finger and remembers its screen X and adapter
 * position, unless scrolling has paused swipes or the callbacks refuse that position. ACTION_MOVE
 * turns the gesture into a swipe once it passes the touch slop, then drags and fades that row.
 * ACTION_UP either animates the row out and reports it, or slides it back. The fields downView,
 * downX, downPosition and swiping carry the gesture between these calls, and reset clears them
 * after every up or cancel.
 */
package com.hp.newsstand.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user swipe a list row sideways to dismiss it. A row swiped past half the list's width
 * slides out and the callbacks hear of it; a shorter swipe slides back. Swiping is off while the
 * list scrolls (see makeScrollListener).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	/**
	 * canDismiss is asked once per ACTION_DOWN; onDismiss is called only after the slide-out
	 * animation ends, always with a one-element array.
	 */
	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	/**
	 * Sideways distance in pixels, scaled for the screen density, that a finger must exceed before
	 * the gesture counts as a swipe.
	 */
	private final int slop;
	private final long animationTime;

	/**
	 * Written by the listener from makeScrollListener and read only on ACTION_DOWN, so a swipe
	 * already under way is not stopped by a later scroll.
	 */
	private boolean paused;
	private View downView;
	private int downPosition;
	private float downX;
	private boolean swiping;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		this.listView = listView;
		this.callbacks = callbacks;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		animationTime = listView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	/** Stops swipes while the list scrolls; set it as the list's scroll listener. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only SCROLL_STATE_TOUCH_SCROLL pauses; both fling and idle clear the flag.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The hit test uses coordinates local to the list, which match the children's hit
				// rects. downX uses the raw screen X instead.
				downView = paused ? null : findChildAt((int) event.getX(), (int) event.getY());
				if (downView != null) {
					downX = event.getRawX();
					downPosition = listView.getPositionForView(downView);
					if (!callbacks.canDismiss(downPosition)) {
						downView = null;
					}
				}
				// Returning false lets the list still receive the press, so taps and scrolling
				// keep working until a swipe takes over.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (downView == null) {
					break;
				}
				float deltaX = event.getRawX() - downX;
				// The check is on the absolute value, so either direction counts. For example,
				// with a slop of 16 px a deltaX of -20 starts a swipe.
				if (!swiping && Math.abs(deltaX) > slop) {
					swiping = true;
					// This keeps parents from taking the gesture. The synthetic cancel makes the
					// list drop its own pending press or scroll for this gesture.
					listView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					downView.setTranslationX(deltaX);
					// The alpha falls linearly with distance. On a 400 px list, a deltaX of 100
					// gives 0.75, and 400 or more gives 0.
					downView.setAlpha(1 - Math.min(1f, Math.abs(deltaX) / listView.getWidth()));
					// The move is consumed so the list does not scroll while a row is being
					// dragged.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (downView != null && swiping) {
					float distance = event.getRawX() - downX;
					// The width is halved with integer division, so a 401 px list needs more than
					// 200 px.
					if (Math.abs(distance) > listView.getWidth() / 2) {
						dismiss(downView, downPosition, distance > 0);
					} else {
						slideBack(downView);
					}
				}
				// This runs on every up, swiped or not, so the next ACTION_DOWN starts from a
				// cleared state.
				reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (downView != null) {
					slideBack(downView);
				}
				reset();
				break;
		}
		return false;
	}

	/**
	 * The row slides a full list width in the swipe's direction while it fades out. Its
	 * translation and alpha are restored before onDismiss, because the view will be shown again
	 * for another position.
	 */
	private void dismiss(final View row, final int position, boolean toRight) {
		row.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
				.setDuration(animationTime).withEndAction(new Runnable() {
					@Override
					public void run() {
						// The row view is reused by the list, so it comes back in place.
						row.setTranslationX(0);
						row.setAlpha(1);
						callbacks.onDismiss(listView, new int[] { position });
					}
				});
	}

	private void slideBack(View row) {
		row.animate().translationX(0).alpha(1).setDuration(animationTime);
	}

	private void reset() {
		downView = null;
		swiping = false;
	}

	/**
	 * Returns the first visible child whose hit rect contains the point, or null over a gap or
	 * when the list has no children.
	 */
	private View findChildAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return child;
			}
		}
		return null;
	}
}
