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

	public static void startTrack(Activity activity) {
		send("start", activity.getClass().getSimpleName(), null);
	}

	public static void stopTrack(Activity activity) {
		send("stop", activity.getClass().getSimpleName(), null);
	}

	public static void sendView(GAScreenInterface screen) {
		send("view", screen.getPiwikScreen().screenName, new Uri.Builder()
				.appendQueryParameter("extra", screen.getExtraInfo()));
	}

	public static void sendEvent(PiwikScreen screen, String category, String action) {
		sendEvent(screen, category, action, null);
	}

	public static void sendEvent(PiwikScreen screen, String category, String action, String label) {
		sendEvent(screen, category, action, label, null);
	}

	public static void sendEvent(PiwikScreen screen, String category, String action, String label,
			String value) {
		send("event", screen.screenName, new Uri.Builder()
				.appendQueryParameter("category", category)
				.appendQueryParameter("action", action)
				.appendQueryParameter("label", label)
				.appendQueryParameter("value", value));
	}

	public static void sendException(Context context, Exception exception, boolean fatal) {
		send("exception", null, new Uri.Builder()
				.appendQueryParameter("description", String.valueOf(exception))
				.appendQueryParameter("fatal", String.valueOf(fatal)));
	}

	private static void send(String type, String screen, Uri.Builder params) {
		NSApplication application = NSApplication.getInstance();
		if (!application.getPreferences().isAnalyticsEnabled()) {
			return;
		}
		Uri.Builder builder = Uri.parse(TRACKING_URL).buildUpon()
				.appendQueryParameter("type", type);
		if (screen != null) {
			builder.appendQueryParameter("screen", screen);
		}
		if (params != null) {
			for (String name : params.build().getQueryParameterNames()) {
				String value = params.build().getQueryParameter(name);
				if (value != null && !"null".equals(value)) {
					builder.appendQueryParameter(name, value);
				}
			}
		}
		application.getRequestQueue().add(
				new StringRequest(Request.Method.GET, builder.build().toString(), null, null));
	}
}
