package com.hp.newsstand.util;

import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Settings;
import com.hp.newsstand.model.Subscription;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Moves delivery times and days between UTC, as the server keeps them, the app's time zone and
 * the device's. Offsets are whole hours; weekdays run from Sunday = 1 to Saturday = 7.
 * <p>
 * The delivery time list is indexed by the hour in the app's time zone and its labels are
 * rotated by appToDeviceOffset (QuickViewController.changeTimeAccordingTimezone), so each index
 * shows the device's hour.
 */
public class TimezoneUtils {
	private static final int HOUR_IN_MILLIS = 60 * 60 * 1000;

	public static int getDeviceTimezoneOffsetInHours() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / HOUR_IN_MILLIS;
	}

	public static int getAppTimezoneOffsetInHours(App app) {
		return TimeZone.getTimeZone(app.getTimezone()).getOffset(System.currentTimeMillis()) / HOUR_IN_MILLIS;
	}

	/** Hours to add to a time in the app's zone to get the device's time. */
	public static int appToDeviceOffset(App app) {
		return getDeviceTimezoneOffsetInHours() - getAppTimezoneOffsetInHours(app);
	}

	/** The delivery time list's index, 0 to 23, for a time in minutes UTC. */
	public static int minutesToDeviceTimezoneHours(int minutes, App app) {
		return Math.floorMod(minutes / 60 + getAppTimezoneOffsetInHours(app), 24);
	}

	/** The time in minutes UTC that the delivery time list's index stands for. */
	public static int indexToUTCTimeInMinutes(int index, App app) {
		return Math.floorMod(index - getAppTimezoneOffsetInHours(app), 24) * 60;
	}

	/** Each day moved by shift days, wrapping within Sunday (1) to Saturday (7). */
	public static ArrayList<Integer> getDays(ArrayList<Integer> days, int shift) {
		ArrayList<Integer> shifted = new ArrayList<Integer>();
		for (Integer day : days) {
			shifted.add(Math.floorMod(day - 1 + shift, 7) + 1);
		}
		return shifted;
	}

	/**
	 * The delivery days as the user sees them: the edited ones when settings are given, else the
	 * subscription's UTC days brought back to the device the way QuickViewController's UTC copy
	 * took them there.
	 */
	public static ArrayList<Integer> getListDaysForDelivery(App app, Settings settings) {
		if (settings != null) {
			return settings.getDays();
		}
		Subscription subscription = app.getSubscription();
		int deviceOffset = getDeviceTimezoneOffsetInHours();
		int deviceHour = Math.floorMod(subscription.getTime() / 60 + deviceOffset, 24);
		// The UTC day is the device's day plus this many days.
		int utcShift = Math.floorDiv(deviceHour - deviceOffset, 24);
		ArrayList<Integer> days = getDays(subscription.getDays(), -utcShift);

		int appDayStartHour = Math.floorMod(appToDeviceOffset(app) + app.getOffset() / 60, 24);
		if (deviceHour < appDayStartHour) {
			days = getDays(days, -1);
		}
		return days;
	}
}
