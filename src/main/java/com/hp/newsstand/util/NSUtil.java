package com.hp.newsstand.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View helpers shared by the screens.
 */
public class NSUtil {
	private static final String FONT_FAMILY = "sans-serif";
	private static final AtomicInteger nextViewId = new AtomicInteger(1);

	/** Sets the app's font on every text in the tree. */
	public static void applyFont(View view) {
		applyFont(view, Typeface.NORMAL);
	}

	/**
	 * Sets the app's font in the given Typeface style (1 bold, 2 italic, 3 bold italic) on every
	 * text in the tree.
	 */
	public static void applyFont(View view, int style) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(Typeface.create(FONT_FAMILY, style));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFont(group.getChildAt(i), style);
			}
		}
	}

	/** A view id that no other generated one shares, like View.generateViewId. */
	public static int generateViewId() {
		while (true) {
			final int result = nextViewId.get();
			// Generated ids stay below 0x00FFFFFF, where aapt's ids never are.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			if (nextViewId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
}
