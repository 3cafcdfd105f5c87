/*
 * Small helpers for views and the network. They test whether an active network is connected, set
 * the enabled flag on a list of views, and flatten a view tree into a list.
 */
package com.hp.newsstand.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class Utils {

	public static boolean hasConnectivity(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void enableClickInViews(ArrayList<View> views) {
		for (View view : views) {
			view.setEnabled(true);
		}
	}

	public static void disableClickInViews(ArrayList<View> views) {
		for (View view : views) {
			view.setEnabled(false);
		}
	}

	/** The view and every view below it. */
	public static ArrayList<View> getAllChildren(View view) {
		ArrayList<View> views = new ArrayList<View>();
		views.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The recursion is depth first, so each group precedes its descendants in the
				// list.
				views.addAll(getAllChildren(group.getChildAt(i)));
			}
		}
		return views;
	}
}
