package com.hp.newsstand.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.hp.newsstand.NSApplication;

/**
 * Usage tracking. Each hit is one GET to the tracking service through the app's request queue,
 * sent only while the user allows diagnostics.
 */
public class NSAnalytics {
	static final String TRACKING_URL = Constants.SERVER + "/track";

	/** The screens as the tracking service names them. */
	public enum PiwikScreen {
		Account("Account"),
		AddPrinter("Add Printer"),
		AllPrintables("All Printables"),
		Category("Category"),
		ChangeAccountSettings("Change Account Settings"),
		ClaimCode("Claim Code"),
		ContentHolder("Content Holder"),
		ContentSections("Content Sections"),
		DeliveryDays("Delivery Days"),
		Diagnostics("Diagnostics"),
		Legal("Legal"),
		MoreAppsSamples("More Apps Samples"),
		MoreHPApps("More Apps"),
		MoreHPAppsDetail("More Apps Detail"),
		MyPrintables("My Printables"),
		Printer("Printers"),
		QuickView("Quick View"),
		Samples("Samples"),
		Search("Search"),
		Settings("Settings"),
		Status("Status"),
		Support("Support"),
		Tutorial("Tutorial");

		public final String screenName;

		PiwikScreen(String screenName) {
			this.screenName = screenName;
		}
	}

	/** A screen that reports its views. */
	public interface GAScreenInterface {
		Activity getActivity();

		PiwikScreen getPiwikScreen();

		String getExtraInfo();
	}

	/** The screen between its startTrack and stopTrack; exceptions are reported against it. */
	private static GAScreenInterface trackedScreen;

	public static void startTrack(GAScreenInterface screen) {
		trackedScreen = screen;
	}

	public static void stopTrack(GAScreenInterface screen) {
		if (trackedScreen == screen) {
			trackedScreen = null;
		}
	}

	public static void sendView(GAScreenInterface screen) {
		send("view", screen.getPiwikScreen().screenName, "extra", screen.getExtraInfo());
	}

	public static void sendEvent(PiwikScreen screen, String category, String action) {
		sendEvent(screen, category, action, null);
	}

	public static void sendEvent(PiwikScreen screen, String category, String action, String label) {
		sendEvent(screen, category, action, label, null);
	}

	public static void sendEvent(PiwikScreen screen, String category, String action, String label,
			String value) {
		send("event", screen.screenName, "category", category, "action", action, "label", label, "value", value);
	}

	public static void sendException(Context context, Exception exception, boolean fatal) {
		send("exception", trackedScreen == null ? null : trackedScreen.getPiwikScreen().screenName, "description", String.valueOf(exception), "fatal", String.valueOf(fatal));
	}

	/** Sends one hit; params are name, value pairs, and pairs without a value are left out. */
	private static void send(String type, String screen, String... params) {
		NSApplication application = NSApplication.getInstance();
		if (!application.getPreferences().isAnalyticsEnabled()) {
			return;
		}
		Uri.Builder builder = Uri.parse(TRACKING_URL).buildUpon()
				.appendQueryParameter("type", type);
		if (screen != null) {
			builder.appendQueryParameter("screen", screen);
		}
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				builder.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		application.getRequestQueue().add(
				new StringRequest(Request.Method.GET, builder.build().toString(), null, null));
	}
}
