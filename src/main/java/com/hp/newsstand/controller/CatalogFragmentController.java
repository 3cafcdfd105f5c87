package com.hp.newsstand.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.adapter.CatalogListAdapter;
import com.hp.newsstand.error.VolleyErrorHelper;
import com.hp.newsstand.fragment.CatalogFragment;
import com.hp.newsstand.fragment.PrinterDefaultFragment;
import com.hp.newsstand.model.Catalog;
import com.hp.newsstand.model.CatalogBind;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;

/**
 * Controller implementation for the Catalog Fragment
 * 
 */
public class CatalogFragmentController
        extends
            BroadcastReceiver
        implements
            Response.ErrorListener,
            Response.Listener<Catalog>,
            View.OnClickListener,
            AbsListView.OnScrollListener {

    CatalogFragment fragment;
    Catalog catalog;
    private CatalogListAdapter catalogListAdapter;

    /**
     * Base constructor for the {@link CatalogFragmentController}
     * 
     * @param fragment to be synchronized
     */
    public CatalogFragmentController(final CatalogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // Every view using this listener reloads the catalog.
        requestCatalog();
    }

    /**
     * Method to execute the get catalog GET request to the server
     */
    public void requestCatalog() {
        // Flipper children: 0 loading, 1 list, 2 error text.
        fragment.getViewFlipper().setDisplayedChild(0);
        NSRequest<Catalog> request =
                new NSRequest<Catalog>(Constants.CATALOG, Catalog.class, this, this, true);
        NSApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // One event per scroll, sent when the list settles to idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            NSAnalytics.sendEvent(fragment.getPiwikScreen(), "Catalog",
                    "Vertical Swipe");
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // nothing to do here
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        fragment.getViewFlipper().setDisplayedChild(2);

        fragment.getErrorLog()
                .setText(VolleyErrorHelper.getMessage(error, fragment.getActivity()));

        NSAnalytics.sendException(fragment.getActivity(), error, false);
    }

    @Override
    public void onResponse(final Catalog response) {
        // Stored first so a delayed bind from onReceive can still use it.
        catalog = response;

        // If the fragment is detached when the response arrives nothing is bound and the adapter
        // stays null, so the next onStart requests again.
        if (fragment.getActivity() != null) {
            Fragment printerDefaultFragment =
                    fragment.getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag(
                                    this.fragment.getString(R.string.default_printer_tag));
            if (printerDefaultFragment != null && printerDefaultFragment instanceof PrinterDefaultFragment) {
                // The list is bound only after the default printer fragment has delivered its
                // request, so the recommendation matches the default printer; otherwise binding
                // waits for its broadcast.
                if (((PrinterDefaultFragment) printerDefaultFragment).hasDeliveredRequest()) {
                    bindListAdapter();
                }
                else {
                    LocalBroadcastManager.getInstance(this.fragment.getActivity())
                            .registerReceiver(this,
                                    new IntentFilter("default_changed_printer_default"));
                }
            }
        }

    }

    private void bindListAdapter() {
        // Creates and binds the CatalogList model inside the listView
        fragment.getViewFlipper().setDisplayedChild(1);
        final CatalogBind catalogList = CatalogBind.createNew(catalog);
        catalogListAdapter = new CatalogListAdapter(fragment.getActivity(), catalogList);
        fragment.getCatalogListView().setAdapter(catalogListAdapter);
    }

    /**
     * Method to cancel the get catalog request, and the wait for the default printer, when the
     * user closes the device application
     */
    public void stop() {
        NSApplication.getInstance().getRequestQueue().cancelAll(Constants.CATALOG);
        LocalBroadcastManager.getInstance(NSApplication.getInstance()).unregisterReceiver(this);
    }

    /**
     * Method to refresh the catalog recommendation according to the default printer,
     * or to request the catalog when it is not loaded yet
     */
    public void onStart() {
        // Once the list exists only the recommendation type is switched; without it (first start
        // or an earlier failure) the catalog is fetched.
        if (catalogListAdapter != null) {
            Printer printer = NSApplication.getInstance().getPreferences().getDefaultPrinter();

            if (printer != null) {
                catalogListAdapter.changeRecommendation(CatalogBind.RecommendationType.WITH_PRINTER);

            }
            else {
                catalogListAdapter.changeRecommendation(CatalogBind.RecommendationType.NO_PRINTER);
            }
        }
        else {
            requestCatalog();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Binds once and unregisters, so later broadcasts do not rebind the list. A detached
        // fragment binds nothing; its next onStart requests again.
        if (fragment.getActivity() != null) {
            bindListAdapter();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

}
