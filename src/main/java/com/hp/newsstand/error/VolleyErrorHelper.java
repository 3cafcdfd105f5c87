package com.hp.newsstand.error;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.util.NSAnalytics;

/**
 * Returns appropriate message which is to be displayed to the user against the
 * specified error object.
 * 
 */
public class VolleyErrorHelper {
	/**
	 * Returns the message for a generic error: server problems get the
	 * cannot-connect message, everything else the must-connect message.
	 */
	public static int getMessage(Exception error, Context ctx) {
		// Every error is reported to analytics before a message is chosen. Timeouts and network
		// errors both get the must-connect message.
		NSAnalytics.sendException(ctx, error, false);
		return isServerProblem(error) ? R.string.cannot_connect
				: R.string.you_must_connect;
	}

	/**
	 * Handles the particular latest edition error. TimeoutError is sent as a
	 * network error. Gives the latest edition not available message otherwise.
	 */
	public static int getPrintLatestRequestErrorMessage(Exception error) {
		NSAnalytics.sendException(NSApplication.getInstance(), error, false);
		// TimeoutError is not a NetworkError in Volley, so it is tested on its own.
		return (error instanceof TimeoutError || isNetworkProblem(error)) ? R.string.you_must_connect
				: R.string.quickv_sorry_last_ed_not_avail_lbl;
	}

	/**
	 * Determines whether the error is related to network
	 */
	public static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError);
	}

	/**
	 * Handles the schedule error. TimeoutError is sent as a network error.
	 * Gives scheduled message otherwise.
	 */
	public static int getScheduleMessage(VolleyError error) {
		NSAnalytics.sendException(NSApplication.getInstance(), error, false);
		return (error instanceof TimeoutError || isNetworkProblem(error)) ? R.string.you_must_connect
				: R.string.quickv_subscription_error_lbl;
	}

	/**
	 * Determines whether the error is related to server
	 */
	public static boolean isServerProblem(Object error) {
		// Auth failures count as server problems, so they get the cannot-connect message. A null
		// error is neither kind.
		return (error instanceof ServerError || error instanceof AuthFailureError);
	}

}
