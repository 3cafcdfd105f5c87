/*
 * Keeps the token, user, web-auth URL, diagnostics choice and printer data in one private
 * SharedPreferences file, and loads the shipped more-apps list from assets. Objects go through
 * read and write, which convert them to and from Gson JSON strings; strings and booleans are
 * stored directly. Every write calls commit(), so the value is on disk when the setter returns.
 */
package com.hp.newsstand.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.hp.newsstand.model.MoreApps;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.model.PrintersRequest;
import com.hp.newsstand.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The signed-in user's data, kept across restarts. Objects are stored as Gson JSON. clear()
 * forgets all of it; the version data lives apart, in NSVersionPreferences.
 */
public class NSSharedPreferences {
	private static final String PREFERENCES = "com.hp.newsstand_preferences";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String USER = "user";
	private static final String WEB_AUTH_URL = "web_auth_url";
	private static final String ANALYTICS_ENABLED = "analytics_enabled";
	private static final String DEFAULT_PRINTER = "default_printer";
	private static final String ALL_PRINTERS = "all_printers";
	private static final String MUST_REQUEST_PRINTERS = "must_request_printers";
	/** Shipped list of the other apps; "{server}" in it stands for Constants.SERVER. */
	private static final String MORE_APPS_FILE = "more_apps.json";

	/**
	 * The context is kept only for opening assets in getMoreApps.
	 */
	private final Context context;
	private final SharedPreferences preferences;
	private final Gson gson = new Gson();

	public NSSharedPreferences(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * An absent key gives null; otherwise the stored JSON is parsed into the given class.
	 */
	private <T> T read(String key, Class<T> clazz) {
		String json = preferences.getString(key, null);
		return json == null ? null : gson.fromJson(json, clazz);
	}

	/**
	 * A null value puts a null string, which SharedPreferences treats as removing the key, so the
	 * matching contains() check then reports false.
	 */
	private void write(String key, Object value) {
		preferences.edit().putString(key, value == null ? null : gson.toJson(value)).commit();
	}

	public boolean hasAccessToken() {
		return preferences.contains(ACCESS_TOKEN);
	}

	public String getAccessToken() {
		return preferences.getString(ACCESS_TOKEN, null);
	}

	public void saveAccessToken(String token) {
		preferences.edit().putString(ACCESS_TOKEN, token).commit();
	}

	public boolean hasUserSaved() {
		return preferences.contains(USER);
	}

	public User getUser() {
		return read(USER, User.class);
	}

	public void saveUser(User user) {
		write(USER, user);
	}

	public String getWebAuthUrl() {
		return preferences.getString(WEB_AUTH_URL, null);
	}

	public void saveWebAuthUrl(String url) {
		preferences.edit().putString(WEB_AUTH_URL, url).commit();
	}

	/** True once the user has answered the diagnostics question. */
	public boolean isAnalyticsSet() {
		// contains() is used because getBoolean defaults to false and could not tell an answered
		// "no" from no answer.
		return preferences.contains(ANALYTICS_ENABLED);
	}

	public boolean isAnalyticsEnabled() {
		return preferences.getBoolean(ANALYTICS_ENABLED, false);
	}

	public void setAnalyticsEnabled(boolean enabled) {
		preferences.edit().putBoolean(ANALYTICS_ENABLED, enabled).commit();
	}

	public Printer getDefaultPrinter() {
		return read(DEFAULT_PRINTER, Printer.class);
	}

	public void setDefaultPrinter(Printer printer) {
		write(DEFAULT_PRINTER, printer);
	}

	public void clearDefaultPrinter() {
		preferences.edit().remove(DEFAULT_PRINTER).commit();
	}

	public PrintersRequest getAllPrintersRequest() {
		return read(ALL_PRINTERS, PrintersRequest.class);
	}

	public void saveAllPrintersRequest(PrintersRequest printers) {
		write(ALL_PRINTERS, printers);
	}

	/**
	 * A key that was never set gives false, boxed into a Boolean that is never null here.
	 */
	public Boolean getMustRequestPrinters() {
		return preferences.getBoolean(MUST_REQUEST_PRINTERS, false);
	}

	public void setMustRequestPrinters(boolean mustRequest) {
		preferences.edit().putBoolean(MUST_REQUEST_PRINTERS, mustRequest).commit();
	}

	public MoreApps getMoreApps() {
		try {
			InputStream is = context.getAssets().open(MORE_APPS_FILE);
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file as one token.
			String json = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
			is.close();
			// Each "{server}" is replaced before parsing; "{server}/icons/a.png" becomes
			// Constants.SERVER followed by "/icons/a.png".
			return gson.fromJson(json.replace("{server}", Constants.SERVER), MoreApps.class);
		} catch (IOException e) {
			throw new IllegalStateException(MORE_APPS_FILE + " is missing", e);
		}
	}

	/**
	 * Afterwards hasAccessToken and isAnalyticsSet both return false, so the diagnostics question
	 * counts as unanswered again.
	 */
	public void clear() {
		preferences.edit().clear().commit();
	}
}
