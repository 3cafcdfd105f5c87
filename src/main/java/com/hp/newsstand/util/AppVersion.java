/*
 * Reads this app's own package info once, at construction, and exposes its version name and code.
 */
package com.hp.newsstand.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed package's version name and code.
 */
public class AppVersion {
	private final PackageInfo packageInfo;

	public AppVersion(Context context) {
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getActualVersion() {
		return packageInfo.versionName;
	}

	public int getActualVersionCode() {
		return packageInfo.versionCode;
	}
}
