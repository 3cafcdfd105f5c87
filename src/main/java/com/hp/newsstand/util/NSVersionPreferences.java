package com.hp.newsstand.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app version that last ran past the diagnostics screen. Kept apart from NSSharedPreferences
 * so that signing out does not forget it.
 */
public class NSVersionPreferences {
	private static final String PREFERENCES = "com.hp.newsstand_version_preferences";
	private static final String LAST_VERSION = "last_version";
	private static final String LAST_VERSION_CODE = "last_version_code";

	private final SharedPreferences preferences;

	public NSVersionPreferences(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Empty until a version has been stored. */
	public String getLastVersion() {
		return preferences.getString(LAST_VERSION, "");
	}

	public void setLastVersion(String version) {
		preferences.edit().putString(LAST_VERSION, version).commit();
	}

	/** Zero until a version code has been stored. */
	public int getVersionCode() {
		return preferences.getInt(LAST_VERSION_CODE, 0);
	}

	public void setLastVersionCode(int versionCode) {
		preferences.edit().putInt(LAST_VERSION_CODE, versionCode).commit();
	}
}
