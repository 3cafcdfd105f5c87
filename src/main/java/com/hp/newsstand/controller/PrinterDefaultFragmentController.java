package com.hp.newsstand.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.fragment.PrinterDefaultFragment;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.model.PrintersRequest;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.util.NSSharedPreferences;

/**
 * Drives the default-printer banner from the stored default printer and from the printers request,
 * and reacts to local broadcasts about printers and banner size.
 */
public class PrinterDefaultFragmentController extends BroadcastReceiver implements Response.ErrorListener, Response.Listener<PrintersRequest> {

    PrinterDefaultFragment fragment;
    PrintersRequest printers;
    NSSharedPreferences preferences;
    /**
     * Flipper child that updateAllBanners shows: 1 for the normal banner, 2 for the big one. It
     * also picks the banner height.
     */
    public int contentChild = FLIPPER_BANNER;

    public PrinterDefaultFragmentController(PrinterDefaultFragment fragment) {
        this.fragment = fragment;
        preferences = NSApplication.getInstance().getPreferences();
    }

    /**
     * Child 0 is shown while the printers request is pending. Child 1 is what loadPrintersInfo
     * ends on once the banner text and colour are set.
     */
    static final int FLIPPER_LOADING = 0;
    static final int FLIPPER_BANNER = 1;

    NSRequest<PrintersRequest> request;

    public void requestPrinters() {
        fragment.getViewFlipper().setDisplayedChild(FLIPPER_LOADING);
        // The user's email is appended to the printers URL. This controller gets both the success
        // and the error callback.
        request = new NSRequest<>(Constants.USER_PRINTERS_URL + preferences.getUser().getEmailAddress(), PrintersRequest.class, this, this);
        NSApplication.getInstance().getRequestQueue().add(request);
    }

    public void createView() {
        Boolean mustDoRequest = preferences.getMustRequestPrinters();
        // onResponse clears this flag, so later calls use the stored default and skip the network.
        if (mustDoRequest) {
            requestPrinters();
        } else {
            loadPrintersInfo();
        }
    }

    /**
     * A null stored default gives the no-printer banner. Either way the flipper ends on child 1.
     */
    void loadPrintersInfo() {
        Printer defaultPrinter = preferences.getDefaultPrinter();
        if (defaultPrinter != null) configurePrinterInfo(defaultPrinter);
        else configureBannerToNoPrinter();

        fragment.getViewFlipper().setDisplayedChild(FLIPPER_BANNER);
    }

    /**
     * This shrinks the text to medium size. onReceive sets it back to big at the start of each
     * handled broadcast.
     */
    void configureBannerToNoPrinter() {
        fragment.getDefaultPrinter().setText(R.string.err_no_default_printer);
        fragment.getDefaultPrinter().setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.hp_font_size_medium));
        fragment.getViewFlipper().setBackgroundResource(R.color.ns_red_hover);
    }

    private void configurePrinterInfo(Printer defaultPrinter) {
        fragment.getDefaultPrinter().setText(defaultPrinter.getName());
        fragment.getViewFlipper().setBackgroundResource(R.color.ns_blue);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // On failure the banners are rebuilt from whatever is already stored. Volley marks only
        // successes as delivered, so the request is dropped for screens that wait on it.
        request = null;
        updateAllBanners();
    }

    @Override
    public void onResponse(PrintersRequest response) {
        printers = response;
        // The flag is cleared before the list is processed, so it stays cleared even if the list
        // is empty.
        preferences.setMustRequestPrinters(false);

        if (printers != null && printers.getPrinterArrayList().size() > 0) { /** if printers has at least one printer */
            // Set only by an "add_new_printer" broadcast. The added printer is replaced by the
            // server's entry with the same id. If that id is missing, the default stays cleared
            // and the check below picks the first printer.
            if (receivedDefaultPrinter != null) { /** and receivedDefaultPrinter is not null, this means user just added and is receivedDefaultPrinter */
                preferences.clearDefaultPrinter(); /** clear old default printers */
                Printer newDefaultPrinterToUse = getRecentlyAddedDefaultPrinter();
                if (newDefaultPrinterToUse != null)
                    preferences.setDefaultPrinter(newDefaultPrinterToUse); /** and use printer from printers list */
                // The added printer is used for one response only.
                receivedDefaultPrinter = null;
            }
            // This covers both no stored default and a default whose id is no longer in the list.
            // Either case falls back to the first printer.
            if (!hasValidDefaultPrinter()) { /** if default printer is not valid (it was removed) then we use a valid printer */
                preferences.setDefaultPrinter(printers.getPrinterArrayList().get(0));
            }
        } else {
            /** if printer list is empty, we set no printer as default **/
            preferences.clearDefaultPrinter();
        }
        // The list is saved after the default is settled. The broadcast below makes
        // PrintersFragmentController reload from this saved list.
        preferences.saveAllPrintersRequest(printers);

        fragment.getViewFlipper().setDisplayedChild(FLIPPER_BANNER);
        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(new Intent("default_changed_printer_default"));
        updateAllBanners();
    }

    /**
     * After request printers, we look for the last added printer in the returned list, and we give it back
     */
    Printer getRecentlyAddedDefaultPrinter() {
        // Needs printers and receivedDefaultPrinter to be non-null. onResponse calls it only
        // inside both checks. Matches by printer id and returns the first match, or null.
        for (Printer p : printers.getPrinterArrayList())
            if (p.getPrinterId().equals(receivedDefaultPrinter.getPrinterId()))
                return p;

        return null;
    }

    /**
     * After requesting printers, we should check chosen printer is still valid, and then just continue
     */
    boolean hasValidDefaultPrinter() {
        // True only when a default is stored and its id appears in the latest response. Needs
        // printers to be non-null.
        Printer defaultPrinter = preferences.getDefaultPrinter();
        if (defaultPrinter != null)
            for (Printer p : printers.getPrinterArrayList())
                if (p.getPrinterId().equals(defaultPrinter.getPrinterId())) {
                    return true;
                }
        return false;
    }

    /**
     * Null shows switcher child 1 on a red frame. Otherwise child 0 shows on blue with the
     * printer's name, email and icon.
     */
    void updateTopFrame(Printer defaultPrinter) {
        if (defaultPrinter == null) {
            fragment.getSwitcher().setDisplayedChild(1);
            fragment.getTopFrameView().setBackgroundResource(R.color.ns_red_default);
        } else {
            fragment.getSwitcher().setDisplayedChild(0);
            fragment.getTopFrameView().setBackgroundResource(R.color.ns_blue);
            fragment.getDefaultName().setText(defaultPrinter.getName());
            fragment.getDefaultEmail().setText(defaultPrinter.getEmailAddress());

            NetworkImageView icon = fragment.getIcon();
            icon.setDefaultImageResId(R.drawable.ic_launcher);
            if (defaultPrinter.getImage() != null) {

                // A new loader is made on each call, but it shares the app request queue and the
                // single LRU cache.
                ImageLoader imageLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(), NSLruImageCache.getInstance());
                icon.setImageUrl(defaultPrinter.getImage(), imageLoader);
                icon.setErrorImageResId(R.drawable.ic_launcher);
            } else {
                icon.setImageUrl(null, null);
            }
        }
    }

    /**
     * If we have an added printer we assign it to this var, so we can use it
     */
    Printer receivedDefaultPrinter;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Handlers touch views and resources, so broadcasts are ignored while the fragment is
        // detached, being removed, or its activity is finishing.
        if (isFragmentActive()) {

            String action = intent.getAction();
            // Any broadcast, not only "add_new_printer", drops a pending added printer. If one
            // arrives before the printers response, the server-copy swap in onResponse is skipped.
            receivedDefaultPrinter = null;
            fragment.getDefaultPrinter().setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.hp_font_size_big));
            // These two only rebuild the banners from preferences. They leave contentChild
            // unchanged.
            if (action.equals("default_printer_changed") || action.equals("NO_PRINTERS_IN_ACCOUNT")) {
                updateAllBanners();
                return;
            }

            /** Switch to the big version of the printer fragment */
            if (action.equals("use_big_printer_fragment")) {
                ViewFlipper flipper = fragment.getViewFlipper();
                contentChild = PrinterDefaultFragment.FLIPPER_BIG_CONTENT;
                // The rebuild is skipped while the loading child 0 is shown. The new size applies
                // on the next rebuild.
                if (flipper.getDisplayedChild() != FLIPPER_LOADING) updateAllBanners();
            }

            /** Switch to the normal version of the printer fragment */
            else if (action.equals("use_normal_printer_fragment")) {
                ViewFlipper flipper = fragment.getViewFlipper();
                contentChild = FLIPPER_BANNER;
                if (flipper.getDisplayedChild() != FLIPPER_LOADING) updateAllBanners();
            }

            /** A new printer was added, we update the banner */
            else if (action.equals("add_new_printer")) {
                /** Get the default printer received, it is not persisted anywhere, so we save it **/
                receivedDefaultPrinter = (Printer) intent.getSerializableExtra("printerEntity");
                /** This can be a good candidate of default printer to use, and it is not saved anywhere, so we persist it */
                preferences.setDefaultPrinter(receivedDefaultPrinter); /** Save this printer as temporal default printer to use */
                // Stored at once so the banner shows the added printer now. A later printers
                // response swaps in the server's copy.
                updateAllBanners();     /** we update all our banners */
            }

            /** If the default printer is not compatible with the app, we show an error */
            else if (action.equals("app_not_supported_by_printer")) {
                configureForAppNotSupportedByPrinter();
            }

            /** When leaving the quick view, we load the printers information again */
            else if (action.equals("leaving_quick_view")) {
                loadPrintersInfo();
            }
        }
    }

    boolean isFragmentActive() {
        // Every check must pass before views or resources are used. A null fragment or activity
        // counts as inactive.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    void configureForAppNotSupportedByPrinter() {
        configureBannerToNoPrinter();
        // Keeps the red background from configureBannerToNoPrinter and replaces only its text.
        fragment.getDefaultPrinter().setText(R.string.err_app_is_not_compatible_printer);
        fragment.getDefaultPrinter().setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.hp_font_size_medium));
    }

    /**
     * loadPrintersInfo first sets text and colour and shows child 1. Child 1 is then overridden by
     * contentChild, and the height follows contentChild.
     */
    void updateAllBanners() {
        loadPrintersInfo();
        updateTopFrame(preferences.getDefaultPrinter());
        fragment.getViewFlipper().setDisplayedChild(contentChild);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (contentChild == PrinterDefaultFragment.FLIPPER_BIG_CONTENT) {
            params.height = fragment.getResources().getDimensionPixelSize(R.dimen.banner_big_size);
        } else {
            params.height = NSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.blue_banner_height);
        }
        // Width always matches the parent. Only the height differs between the big and normal
        // banners.
        fragment.getView().setLayoutParams(params);
        fragment.getView().invalidate();
    }

    /**
     * On detach we cancel possible request
     */
    public void onDetach() {
        // Cancels only an existing request whose response has not been delivered.
        if (!hasDeliveredRequest()) request.cancel();
    }

    public boolean hasDeliveredRequest() {
        // True when no request was ever made, so onDetach needs no null check.
        return request == null || request.hasHadResponseDelivered();
    }
}
