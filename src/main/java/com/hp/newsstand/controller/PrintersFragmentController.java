/*
 * Drives the printers list screen: it fetches the user's printers, shows them in a list with the
 * default one marked, and lets the user pick a new default or swipe a printer away. A swipe
 * removes the printer only from the in-memory list and opens a confirm dialog. Cancelling restores
 * the list from the cached copy in preferences. Confirming sends a removal request, and its
 * listener saves the trimmed list as the new cache. That cached printer list is the shared state:
 * responses, additions and broadcasts all write it, and the visible list is rebuilt from it.
 * Flipper child 0 is shown while a request runs, child 1 once a list is shown, and child 2 after a
 * failed fetch.
 */
package com.hp.newsstand.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.adapter.PrintersAdapter;
import com.hp.newsstand.error.VolleyErrorHelper;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.fragment.PrintersFragment;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.model.PrintersRequest;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

public class PrintersFragmentController extends BroadcastReceiver implements View.OnClickListener, AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<PrintersRequest>, SwipeDismissListViewTouchListener.DismissCallbacks, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public ArrayList<Printer> getPrinters() {
        return printers;
    }

    NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
    PrintersFragment fragment;
    SwipeDismissListViewTouchListener listener;
    ArrayList<Printer> printers;
    PrintersAdapter printersAdapter;

    public PrintersFragmentController(PrintersFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Listeners are attached before the fetch starts, so the retry button and swipe handling
     * already work by the time a response or error arrives.
     */
    public void createView() {
        setup();
        requestPrinters();
    }

    void setup() {
        fragment.getAddPrinterView().setOnClickListener(this);
        fragment.getRetry().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPrinters();
            }
        });

        ListView listView = fragment.getListView();
        listener = new SwipeDismissListViewTouchListener(listView, this);
        listView.setOnTouchListener(listener);
        listView.setOnScrollListener(listener.makeScrollListener());
    }

    /**
     * Only the list fetch is cancelled here; a removal request already in the queue is left to
     * finish.
     */
    public void onDestroy() {
        if (request != null) request.cancel();
    }

    NSRequest<PrintersRequest> request;

    void requestPrinters() {
        fragment.getViewFlipper().setDisplayedChild(0);
        request = new NSRequest<>(Constants.USER_PRINTERS_URL + preferences.getUser().getEmailAddress(), PrintersRequest.class, this, this);
        NSApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * A fresh adapter is built on every load. The stored default is kept if its ID is still in the
     * list, and the list's copy of it is stored; otherwise the first printer becomes the default.
     * Example: stored default B with list [A, B] keeps B, but with list [A, C] the default becomes
     * A. Each branch broadcasts "default_printer_changed".
     */
    void onPrintersLoaded(ArrayList<Printer> printers) {
        ListView listView = fragment.getListView();
        this.printers = printers;

        if (printers != null && printers.size() > 0) {
            printersAdapter = new PrintersAdapter(fragment.getActivity(), this);
            listView.setAdapter(printersAdapter);
            listView.setOnItemClickListener(this);

            if (defaultStillValid(printers)) {
                Printer defaultPrinterUpdated = getDefaultPrinterUpdated(printers);
                updateDefaultPrinter(defaultPrinterUpdated);
            } else {
                Printer printer = printers.get(0);
                updateDefaultPrinter(printer);
            }
            // This reads back the default that updateDefaultPrinter has just stored, so it is
            // non-null on this branch.
            printersAdapter.setDefaultPrinterId(preferences.getDefaultPrinter().getPrinterId());
        } else {
            // A null or empty list empties the view, wipes the default and broadcasts
            // NO_PRINTERS_IN_ACCOUNT.
            listView.setAdapter(null);
            clearDefaultPrinter();
        }

        fragment.getViewFlipper().setDisplayedChild(1);
    }

    void clearDefaultPrinter() {
        preferences.clearDefaultPrinter();
        // Uses the application context rather than the fragment's activity, so the broadcast can
        // still be sent when the fragment has no activity.
        LocalBroadcastManager.getInstance(NSApplication.getInstance()).sendBroadcast(new Intent("NO_PRINTERS_IN_ACCOUNT"));
    }

    /**
     * Matches by printer ID and returns the instance from the new list, so fresh fields replace
     * the stored copy. Returns null when there is no stored default, the list is null, or no ID
     * matches.
     */
    Printer getDefaultPrinterUpdated(ArrayList<Printer> printersListUpdated) {
        Printer defaultPrinter = preferences.getDefaultPrinter();
        if (defaultPrinter != null && printersListUpdated != null)
            for (Printer p : printersListUpdated)
                if (p.getPrinterId().equals(defaultPrinter.getPrinterId())) {
                    return p;
                }
        return null;
    }

    boolean defaultStillValid(ArrayList<Printer> printers) {
        return getDefaultPrinterUpdated(printers) != null;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AddPrinterActivity.class);
        fragment.startActivity(intent);
        NSAnalytics.sendEvent(fragment.getPiwikScreen(), "Printers", "Add new device");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes this list directly, so the adapter's rows must stay in the
        // same order as printers.
        Printer printer = printers.get(position);
        updateDefaultPrinter(printer);
        NSAnalytics.sendEvent(fragment.getPiwikScreen(), "Printers", "Change Default", printer.getName());
    }

    /**
     * Persists the printer, marks it in the adapter, then broadcasts. printersAdapter must already
     * exist, which holds once a non-empty list has been loaded.
     */
    void updateDefaultPrinter(Printer printer) {
        preferences.setDefaultPrinter(printer);
        printersAdapter.setDefaultPrinterId(printer.getPrinterId());
        sendNewDefaultPrinterEvent();
    }

    void sendNewDefaultPrinterEvent() {
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("default_printer_changed"));
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (isFragmentActive()) {
            fragment.getErrorLogTV().setText(VolleyErrorHelper.getMessage(volleyError, fragment.getActivity()));
        }
        // The error child is shown even when the fragment is inactive; only the message text is
        // skipped.
        fragment.getViewFlipper().setDisplayedChild(2);
    }

    @Override
    public void onResponse(PrintersRequest response) {
        // The response is cached before the list is built, because cancelling a removal later
        // restores the list from this cache.
        preferences.saveAllPrintersRequest(response);
        onPrintersLoaded(response.getPrinterArrayList());
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    Printer printerToRemove;

    /**
     * Only the first dismissed position is used. Message choice: no printers left gives the
     * last-printer text; removing the default gives the default text; anything else gives the
     * normal text. Example: list [A, B] with default A, swipe A, list becomes [B] and the
     * default-printer message is shown.
     */
    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        /** We assume only one printer can be removed at a time */
        printerToRemove = printers.remove(reverseSortedPositions[0]);
        Printer defaultPrinter = preferences.getDefaultPrinter();
        int messageRes = R.string.printer_remove_normal_printer;

        if (printers.size() == 0) messageRes = R.string.printer_remove_last_printer;
        else {
            // The stored default is assumed to be non-null whenever printers remain.
            if (printerToRemove.getPrinterId().equals(defaultPrinter.getPrinterId()))
                messageRes = R.string.printer_remove_default_printer;
        }

        printersAdapter.notifyDataSetChanged();
        // Reset so that dismissing the dialog restores the list unless the user confirms.
        removeRequest = null;

        Bundle bundle = new Bundle();
        bundle.putInt("int_positive_res", R.string.alert_btn_continue);
        bundle.putInt("int_negative_res", R.string.alert_btn_cancel);
        bundle.putInt("int_title_res", R.string.printer_remove_alert_title);
        bundle.putInt("str_message", messageRes);
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(fragment.getActivity(), bundle, this);
        alertDialogFragment.setOnDismissListener(this);
        alertDialogFragment.show(fragment.getActivity().getFragmentManager(), "dialog");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                /** user cancelled, we bring back the removed printer */
                removeRequest = null;
                // The cache still holds the swiped printer, so restoring from it brings the
                // printer back.
                restorePrintersList(dialog);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                /** user want to remove printer from server as well, we issue request */
                String email = preferences.getUser().getEmailAddress();
                // The removal URL is built from the printer's ID and the user's email; a non-null
                // removeRequest stops the dialog's dismiss handler from restoring the list.
                String urlToRemove = String.format(Constants.REMOVE_PRINTER_URL, printerToRemove.getPrinterId(), email);
                RemovePrinterRequestListener listener = new RemovePrinterRequestListener();
                removeRequest = new NSRequest<>(urlToRemove, Object.class, listener, listener);
                NSApplication.getInstance().getRequestQueue().add(removeRequest);
                fragment.getViewFlipper().setDisplayedChild(0);
                break;
            default:
                break;
        }
    }

    /**
     * Make the view show same list that is in preferences.
     * We do this when user cancels deleting a printer
     */
    void restorePrintersList() {
        // Replaces the in-memory list with the cached one, then the adapter is refreshed and its
        // default row is located again.
        printers = preferences.getAllPrintersRequest().getPrinterArrayList();
        printersAdapter.notifyDataSetChanged();
        printersAdapter.updateDefaultPosition();
    }

    void restorePrintersList(DialogInterface dialog) {
        restorePrintersList();
        // Dismissing fires onDismiss(DialogInterface), which restores once more while
        // removeRequest is still null.
        dialog.dismiss();
    }

    /**
     * Handles the outcome of a confirmed removal.
     */
    public class RemovePrinterRequestListener implements Response.Listener<Object>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The toast uses the application context, so it shows even after the fragment is gone;
            // only the view updates are gated.
            Toast.makeText(NSApplication.getInstance(), NSApplication.getInstance().getString(R.string.failed_to_remove), Toast.LENGTH_SHORT).show();
            if (isFragmentActive()) {
                restorePrintersList();
                fragment.getViewFlipper().setDisplayedChild(1);
            }
        }

        @Override
        public void onResponse(Object response) {
            // The in-memory list, which already lacks the removed printer, overwrites the cached
            // list. If the removed printer was the default, the first remaining printer takes its
            // place, or the default is cleared when none remain.
            PrintersRequest printersRequest = preferences.getAllPrintersRequest();
            if (printersRequest != null) {
                printersRequest.setPrinterArrayList(printers);
                preferences.saveAllPrintersRequest(printersRequest);

                if (!defaultStillValid(printers)) {
                    if (printers.size() > 0) {
                        Printer printer = printers.get(0);
                        updateDefaultPrinter(printer);
                    } else {
                        clearDefaultPrinter();
                    }
                }

                if (isFragmentActive()) {
                    printersAdapter.notifyDataSetChanged();
                    fragment.getViewFlipper().setDisplayedChild(1);
                }
            }
        }
    }

    boolean isFragmentActive() {
        return fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // This broadcast follows another fetch that has already refreshed the cache, so the list
        // is rebuilt from the cache without a new request.
        if (action.equals("default_changed_printer_default")) {

            onPrintersLoaded(preferences.getAllPrintersRequest().getPrinterArrayList());

        } else if (action.equals("request_in_progress")) {

            fragment.getViewFlipper().setDisplayedChild(0);

        } else if (action.equals("request_finished")) {

            fragment.getViewFlipper().setDisplayedChild(1);

        } else if (action.equals("add_new_printer")) {

            Printer receivedPrinter = (Printer) intent.getSerializableExtra("printerEntity");      /** Retrieve it from the intent extras */
            // The added printer is saved into the cache before the list is rebuilt, so a later
            // restore from the cache still shows it.
            ArrayList<Printer> updatedPrinters = updatePrinters(receivedPrinter);
            onPrintersLoaded(updatedPrinters);
        }
    }

    private ArrayList<Printer> updatePrinters(Printer receivedPrinter) {
        PrintersRequest printersRequest = preferences.getAllPrintersRequest();
        ArrayList<Printer> storedPrinters = printersRequest.getPrinterArrayList();
        // New printers go to the front, and nothing checks for an entry with the same ID, so a
        // repeat ID shows up twice.
        storedPrinters.add(0, receivedPrinter);
        printersRequest.setPrinterArrayList(storedPrinters);
        preferences.saveAllPrintersRequest(printersRequest);
        return storedPrinters;
    }

    /**
     * Runs for any dismissal, including back presses and outside touches, so any close without
     * confirming brings the swiped printer back.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        /** If this is cancelled request will be still null, so we can safely restore the printers */
        if (removeRequest == null) {
            restorePrintersList(dialog);
        }
    }

    /**
     * Null while no removal is confirmed for the open dialog; onDismiss relies on this.
     */
    NSRequest<Object> removeRequest;
}
