package com.hp.newsstand.request;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.controller.MyPrintablesFragmentController;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.fragment.MyPrintablesFragment;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Request that deals with controling the global pause feature
 */
public class NSGlobalPauseRequest implements Response.Listener<Object>, Response.ErrorListener,
        DialogInterface.OnClickListener {
    private final String urlGlobalPause;
    private final MyPrintablesFragment fragment;
    private NSRequest<Object> requestGlobalPause;

    public NSGlobalPauseRequest(String urlGlobalPause, MyPrintablesFragment fragment) {
        this.urlGlobalPause = urlGlobalPause;
        this.fragment = fragment;
    }

    /**
     * Send out request to pause/un-pause print services.
     */
    public void request() {
        // This object is both the success and the error listener, so the callbacks below handle
        // only this request's outcome.
        requestGlobalPause = new NSRequest<>(urlGlobalPause, Object.class, this, this);
        HashMap<String, String> extraHeaders = new HashMap<>();
        // This is the zone ID, for example "Europe/Paris".
        // NSRequest.getHeaders applies extra headers last, so this header overrides any base
        // header with the same key.
        String timeZoneId = Calendar.getInstance().getTimeZone().getID();
        extraHeaders.put("TimeZone", timeZoneId);
        requestGlobalPause.setExtraHeaders(extraHeaders);
        NSApplication.getInstance().getRequestQueue().add(requestGlobalPause);
    }

    /**
     * On success, the print service status has been toggled, and the My Printables view needs to
     * be refreshed.
     *
     * @param o response object
     */
    @Override
    public void onResponse(Object o) {
        // Volley delivers on the main thread, possibly after the fragment has left its activity,
        // so views are touched only while it is still attached.
        if (isInFragment()) {
            fragment.setListShown(false);
            fragment.getController().performMyPrintablesRequest();
            // Both success and error bring the button switcher back to child 0.
            fragment.getBtnSwitcher().setDisplayedChild(MyPrintablesFragmentController.CONTENT);
        }
    }

    /**
     * @return If Context is in the Fragment
     */
    boolean isInFragment() {
        // True only while the fragment is added and is neither being removed nor detached.
        return !fragment.isRemoving() && !fragment.isDetached() && fragment.isAdded();
    }

    /**
     * Default error handler if the request was not sucessful
     *
     * @param volleyError
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

        /** Show a dialog, or a toast when the fragment is gone, with the error message */
        if (isInFragment()) {
            Bundle bundle = new Bundle();
            bundle.putInt("int_neutral_res", android.R.string.ok);
            bundle.putInt("int_title_res", R.string.title_unable_to_pause);
            bundle.putInt("str_message", R.string.error_paused_message);

            AlertDialogFragment alertDialogFragment =
                    AlertDialogFragment.newInstance(fragment.getActivity(), bundle, null);
            alertDialogFragment.show(fragment.getActivity().getFragmentManager(), "dialog");
            fragment.getBtnSwitcher().setDisplayedChild(MyPrintablesFragmentController.CONTENT);
        } else {
            // With no attached fragment there is no activity to host a dialog, so a toast on the
            // application context reports the error instead.
            String errorMessage =
                    NSApplication.getInstance().getString(R.string.error_paused_message);
            Toast.makeText(NSApplication.getInstance(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the neutral (OK) button dismisses. Other buttons are ignored.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            dialogInterface.dismiss();
        }
    }
}
