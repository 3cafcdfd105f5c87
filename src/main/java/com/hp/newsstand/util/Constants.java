package com.hp.newsstand.util;

import com.hp.newsstand.NSApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Every back-end URL the app calls. All are built from one base URL, the "server" setting in
 * assets/environment.properties, read once when this class is first used.
 */
public final class Constants {

	public static final String SERVER = readServer();

	public static final String CATALOG = SERVER + "/catalog";
	/** Claim code. */
	public static final String ADD_PRINTER = SERVER + "/printers/claim/%s";
	/** The user's e-mail address is appended. */
	public static final String USER_PRINTERS_URL = SERVER + "/printers?email=";
	/** Printer id, e-mail address. */
	public static final String REMOVE_PRINTER_URL = SERVER + "/printers/%s/remove?email=%s";
	/** Printer id, year, month (1..12), day. */
	public static final String PAUSE_PRINTER = SERVER + "/printers/%s/pause?year=%s&month=%s&day=%s";
	/** App id, printer id. */
	public static final String PRINT_LATEST = SERVER + "/apps/%s/printlatest?printerid=%s";
	/** Subscription id. */
	public static final String SAVE_SETTINGS = SERVER + "/subscriptions/%s/settings";
	public static final String USER_INFO_URL = SERVER + "/user";
	/** Answers the web-auth URL that UrlBuilder builds the sign-in URLs from. */
	public static final String GET_LOGIN_URL = SERVER + "/config";
	/** Where the sign-in pages redirect once the user has signed in. */
	public static final String AUTH_URL = SERVER + "/auth/done";
	/** Part of every sign-in page's URL. */
	public static final String LOGIN_URL = "/webauth/login";

	private Constants() {
	}

	private static String readServer() {
		Properties properties = new Properties();
		try {
			InputStream is = NSApplication.getInstance().getAssets().open("environment.properties");
			properties.load(is);
			is.close();
		} catch (IOException e) {
			throw new IllegalStateException("assets/environment.properties is missing", e);
		}
		return properties.getProperty("server");
	}

	public static String makeAppByPrinterUrl(String printerId) {
		return SERVER + "/printers/" + printerId + "/apps";
	}

	public static String makeAppDetailUrl(String appId) {
		return SERVER + "/apps/" + appId;
	}

	public static String makeAppDetailUrl(String appId, String printerId) {
		return makeAppDetailUrl(appId) + "?printerid=" + printerId;
	}

	public static String makeAddAppUrl(String appId, String publicationId, String printerId) {
		return makeAppDetailUrl(appId) + "/add?publicationid=" + publicationId + "&printerid=" + printerId;
	}

	public static String makeRemoveAppUrl(String subscriptionId, String appId, String printerId) {
		return SERVER + "/subscriptions/" + subscriptionId + "/remove?appid=" + appId + "&printerid=" + printerId;
	}

	public static String getClaimCodeUrl() {
		return SERVER + "/pages/claimcode";
	}

	public static String getAccountSettingUrl(String token) {
		return SERVER + "/pages/account?token=" + token;
	}

	public static String getLegalUrl() {
		return SERVER + "/pages/legal";
	}

	public static String getSupportUrl() {
		return SERVER + "/pages/support";
	}

	/** A placeholder, like the client id that LoginAsyncTask sends with it. */
	public static String getClientSecret() {
		return "YOUR_CLIENT_SECRET";
	}
}
