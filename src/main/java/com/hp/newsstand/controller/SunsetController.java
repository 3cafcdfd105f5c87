/*
 * Decides whether a notice screen blocks the user or sends them on to SplashActivity. create
 * styles the views, then handleSunset either hides the checkbox and button once a fixed day has
 * passed, or skips straight on when a stored flag is set, or otherwise waits for onClick. onClick
 * saves that flag if the checkbox is ticked and then continues.
 */
package com.hp.newsstand.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.hp.newsstand.activity.SplashActivity;
import com.hp.newsstand.activity.SunsetActivity;
import com.hp.newsstand.util.NSUtil;

import java.util.Calendar;

public class SunsetController implements View.OnClickListener {
	private final SunsetActivity mActivity;
	private final SunsetPreferences sunsetPreferences;

	public SunsetController(SunsetActivity sunsetActivity) {
		this.mActivity = sunsetActivity;
		sunsetPreferences = new SunsetPreferences();
	}

	public void create() {
		applyFonts();
		handleSunset();
	}

	/**
	 * The date check comes first, so after the cutoff the screen offers no way forward even when
	 * the flag is set.
	 */
	public void handleSunset() {
		if (isAfterSunsetDate()) {
			disableViews();
		} else if (sunsetPreferences.isDontShowAgainEnabled()) {
			continueFlow();
		}

	}

	public void applyFonts() {
		NSUtil.applyFont(mActivity.getWindow().getDecorView());
		NSUtil.applyFont(mActivity.getSunsetButton(), 1);
		NSUtil.applyFont(mActivity.getSunsetCheckBox(),
				3);
		NSUtil.applyFont(mActivity.getSunsetLinearLayout(),
				3);
		NSUtil.applyFont(mActivity.getSunsetTitle(), 2);
	}

	@Override
	public void onClick(View v) {
		if (mActivity.getSunsetCheckBox().isChecked()) {
			sunsetPreferences.setDontShowAgainEnabled();
		}
		continueFlow();
	}

	private void disableViews() {
		mActivity.getSunsetCheckBox().setVisibility(View.GONE);
		mActivity.getSunsetButton().setVisibility(View.GONE);
	}

	/**
	 * Finishing after starting the splash screen takes this screen off the back stack, so Back
	 * does not return here.
	 */
	public void continueFlow() {
		final Intent intent = new Intent(mActivity, SplashActivity.class);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	/**
	 * Both instants keep the midnight set on the first pass, and the comparison is strict. On the
	 * cutoff day itself the two values are equal and the result is false; from the next day on it
	 * is true.
	 */
	public boolean isAfterSunsetDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		final long todayInMillis = cal.getTimeInMillis();

		cal.set(Calendar.DAY_OF_MONTH, 31);
		cal.set(Calendar.MONTH, Calendar.OCTOBER);
		cal.set(Calendar.YEAR, 2016);
		final long sunsetInMillis = cal.getTimeInMillis();

		return todayInMillis > sunsetInMillis;
	}

	class SunsetPreferences {
		private static final String DONT_SHOW_AGAIN_ENABLE = "dont_show_again";
		private static final String SUNSET_PREFERENCES = "com.hp.sunset_preferences";

		private SharedPreferences preferences() {
			return mActivity.getSharedPreferences(SUNSET_PREFERENCES,
					Context.MODE_PRIVATE);
		}

		public boolean isDontShowAgainEnabled() {
			return preferences().getBoolean(DONT_SHOW_AGAIN_ENABLE, false);
		}

		public void setDontShowAgainEnabled() {
			// commit writes synchronously, so the flag is saved before onClick goes on to finish
			// the activity.
			preferences().edit().putBoolean(DONT_SHOW_AGAIN_ENABLE, true)
					.commit();
		}

	}

}
