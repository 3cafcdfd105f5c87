/*
 * Runs the add-printer screen. A tap on the add button, or the keyboard's done action, checks the
 * claim code and sends one server request. Success or failure then restores the screen, broadcasts
 * the outcome locally and shows a dialog. The request field doubles as the in-progress flag: it is
 * set when sending and cleared in either callback. Both setActions and createOptionsMenu must be
 * called for clicks and editor actions to reach this controller.
 */
package com.hp.newsstand.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.internal.LinkedTreeMap;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.activity.GenericWebViewActivity;
import com.hp.newsstand.error.VolleyErrorHelper;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;

import java.util.Locale;

/**
 * Controller implementation for the Add Printer activity
 * 
 */
public class AddPrinterController
        implements
            View.OnClickListener,
            TextView.OnEditorActionListener,
            Response.ErrorListener,
            Response.Listener<Object>,
            DialogInterface.OnClickListener {

    /**
     * Local broadcast action sent on success; its intent carries the new Printer under
     * PRINTER_ENTITY.
     */
    public static final String ADD_NEW_PRINTER = "add_new_printer";
    public static final String PRINTER_ENTITY = "printerEntity";
    public static final String REQUEST_IN_PROGRESS = "request_in_progress";
    public static final String REQUEST_FAILED = "request_finished";
    public static final String ERROR_RESPONSE = "error_response";

    /**
     * Child indices of the activity's button switcher: the normal content, and the progress
     * indicator shown while the request is in flight.
     */
    static final int CONTENT = 0;
    static final int BUTTON_PROGRESS = 1;
    /**
     * Non-null only between sending a request and either callback; isRequestInProgress reads it.
     */
    NSRequest<Object> request;
    AddPrinterActivity mActivity;

    /**
     * Base constructor for the {@link AddPrinterController}
     * 
     * @param activity to be synchronized
     */
    public AddPrinterController(final AddPrinterActivity activity) {
        mActivity = activity;
    }

    /**
     * Method to execute the post request to add the printer
     */
    @SuppressWarnings("unchecked")
    public void requestAddPrinter() {
        // The claim-code link and the field are locked so the code cannot change while the request
        // runs. onErrorResponse unlocks them; success does not, because the activity finishes
        // after its dialog.
        mActivity.getClaimCode().setClickable(false);
        mActivity.getEditClaimCode().setEnabled(false);
        mActivity.getButtonSwitcher().setDisplayedChild(BUTTON_PROGRESS);
        // The code is trimmed and lowercased as in onClick, so " AbC12 " is sent as "abc12" inside
        // the ADD_PRINTER URL pattern. This controller is both the success and the error listener.
        request = new NSRequest<Object>(String.format(Constants.ADD_PRINTER, mActivity
                .getEditClaimCode().getText().toString().trim()
                .toLowerCase(Locale.ENGLISH)), Object.class, this, this);
        NSApplication.getInstance().getRequestQueue().add(request);
        // Listeners elsewhere learn the request started; REQUEST_FAILED or ADD_NEW_PRINTER later
        // report how it ended.
        LocalBroadcastManager.getInstance(NSApplication.getInstance()).sendBroadcast(new Intent(REQUEST_IN_PROGRESS));
    }

    /**
     * Method to setup the actions required by the controller {@link View.OnClickListener} 
     * and {@link TextView.OnEditorActionListener} 
     */
    public void setActions() {
        mActivity.getClaimCode().setOnClickListener(this);
        mActivity.getEditClaimCode().setOnEditorActionListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v == mActivity.getBtnAdd()) {
            final EditText code = mActivity.getEditClaimCode();

            String claimCode = code.getText().toString().trim().toLowerCase(Locale.ENGLISH);
            // A code of only spaces trims to empty and gets the required error instead of a
            // request.
            if (claimCode.length() <= 0) {
                code.setError(mActivity.getString(R.string.required));
            }
            else {
                requestAddPrinter();
                // A required error left from an earlier empty attempt is cleared once a valid code
                // is sent.
                if (code.getError() != null) {
                    code.setError(null);
                }
            }
        }
        else if (v == mActivity.getClaimCode()) {
            Intent intent = new Intent(mActivity, GenericWebViewActivity.class);
            intent.putExtra("page", GenericWebViewActivity.Pages.ClainCode);
            intent.putExtra("analytics", NSAnalytics.PiwikScreen.ClaimCode);
            intent.putExtra("screen_title_id", R.string.claim_title);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Sends the keyboard's done action through the same check as a tap on the add button;
            // returning false leaves the event unconsumed.
            mActivity.getBtnAdd().performClick();
        }
        return false;
    }

    /**
     * Helper method to handle errors
     * 
     * @param error the {@link VolleyError}
     */
    public void handleErrorResponse(final VolleyError error) {
        int resId = R.string.error_lbl;
        mActivity.getButtonSwitcher().setDisplayedChild(CONTENT);

        int errorId;
        // Server replies are mapped by status under the claim alert title: 400 means an invalid
        // claim code, 423 one already claimed, and anything else a connection message. Other
        // failures keep the generic error title and take their text from VolleyErrorHelper.
        if (VolleyErrorHelper.isServerProblem(error)) {
            switch (error.networkResponse.statusCode) {
                case 400:
                    errorId = R.string.addprinter_claim_msg_invalid_claim;
                    break;
                case 423:
                    errorId = R.string.addprinter_claim_msg_already_claimed;
                    break;

                default:
                    errorId = R.string.cannot_connect;
                    break;
            }
            resId = R.string.addprinter_claim_alert_title;
        }
        else {
            errorId = VolleyErrorHelper.getMessage(error, NSApplication.getInstance());
        }

        Bundle data = new Bundle();
        data.putInt("int_neutral_res", android.R.string.ok);
        data.putInt("int_title_res", resId);
        data.putInt("str_message", errorId);

        // No listener is passed, so dismissing an error leaves the activity open for another try.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getActivity(), data, null);
        dialog.show(getActivity().getFragmentManager(), "dialog");
    }

    Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        request = null;
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(REQUEST_FAILED));
        // Screen updates and the dialog are skipped when the activity is closing, but the failure
        // broadcast is still sent.
        if (!mActivity.isFinishing()) {
            mActivity.getClaimCode().setClickable(true);
            mActivity.getEditClaimCode().setEnabled(true);
            handleErrorResponse(error);
        }
    }

    /**
     * Method to set the click listener on the add button
     */
    public void createOptionsMenu() {
        mActivity.getBtnAdd().setOnClickListener(this);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
        mActivity.finish();
    }

    @Override
    public void onResponse(final Object response) {
            request = null;
            // The response is read as a string map and turned into a Printer.
            Printer entity = Printer.toPrinter((LinkedTreeMap<String, String>) response);

            mActivity.getButtonSwitcher().setDisplayedChild(CONTENT);

            Intent intent = new Intent(ADD_NEW_PRINTER);
            intent.putExtra(PRINTER_ENTITY, entity);
            LocalBroadcastManager.getInstance(NSApplication.getInstance()).sendBroadcast(intent);

            NSAnalytics.sendEvent(mActivity.getPiwikScreen(), "Add a Printer",
                    "Done");

            if (!mActivity.isFinishing()) {
                Bundle data = new Bundle();
                data.putInt("int_neutral_res", android.R.string.ok);
                data.putInt("int_title_res", R.string.success_lbl);
                data.putInt("str_message", R.string.addprinter_claim_msg_sucess);

                AlertDialogFragment dialog = AlertDialogFragment.newInstance(getActivity(), data,
                        this);
                // The dialog cannot be cancelled and uses this controller as its listener. Its
                // button is therefore the only way out, and that onClick dismisses the dialog and
                // finishes the activity.
                dialog.setCancelable(false);
                dialog.show(getActivity().getFragmentManager(), "dialog");
            }
    }

    public boolean isRequestInProgress() {
        return request != null;
    }

}
