/*
 * Loads the app catalog and lets the user filter it by typing in the activity's search view. A
 * catalog request shows the loading child; its response fills a list adapter, shows the content
 * child and opens the search view, while a failure shows child 2, where a click on this controller
 * retries. configureSearch does nothing until both the adapter and the search view exist, so the
 * query listener is never attached before there is an adapter to filter.
 */
package com.hp.newsstand.controller;

import android.view.View;
import android.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.activity.SearchActivity;
import com.hp.newsstand.adapter.CategoryAdapter;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Catalog;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSSharedPreferences;

import java.util.ArrayList;

public class SearchController implements SearchView.OnQueryTextListener, Response.ErrorListener, Response.Listener<Catalog>, View.OnClickListener {

    private final SearchActivity mActivity;
    CategoryAdapter categoryAdapter;
    NSSharedPreferences preferences;

    public SearchController(SearchActivity activity) {
        mActivity = activity;
        preferences = NSApplication.getInstance().getPreferences();
    }

    public void create() {
        requestCatalog();
    }

    public void requestCatalog() {
        mActivity.getViewFlipper().setDisplayedChild(0);
        performCatalogRequest();
    }

    void performCatalogRequest() {
        NSRequest<Catalog> request = new NSRequest<>(Constants.CATALOG, Catalog.class, this, this, true);
        NSApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * The adapter also handles item clicks, so filtering and selection stay in one object.
     */
    void createPrintableAdapter(ArrayList<App> apps) {
        categoryAdapter = new CategoryAdapter(apps, mActivity);
        mActivity.getListView().setAdapter(categoryAdapter);
        mActivity.getListView().setOnItemClickListener(categoryAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering already
        // happens as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        categoryAdapter.setQuery(newText);

        // Each keystroke filters the list, but only queries of three or more characters are sent:
        // "pr" is skipped, while "pri" and then "prin" are each sent.
        if (newText.length() >= 3) sendAnalyticsEvent(newText);

        return true;
    }

    /**
     * Keywords we send are only the long ones, otherwise it's like sending each letter as keyword
     *
     * @param keyword The current keyword
     */
    void sendAnalyticsEvent(String keyword) {
        NSAnalytics.sendEvent(mActivity.getPiwikScreen(), "Search", "Searching", keyword);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Child 2 holds the error view.
        mActivity.getViewFlipper().setDisplayedChild(2);
    }

    @Override
    public void onClick(View v) {
        /** Retries the catalog request */
        requestCatalog();
    }

    @Override
    public void onResponse(Catalog catalog) {
        // The catalog's app map values are copied into a list, so row order follows the map's
        // iteration order.
        createPrintableAdapter(new ArrayList<>(catalog.getApps().values()));
        mActivity.getViewFlipper().setDisplayedChild(1);
        configureSearch();
    }

    /**
     * Opens the search view once both the adapter and the search view are available.
     */
    public void configureSearch() {
        if (categoryAdapter != null && mActivity.getSearchView() != null) {
            mActivity.getSearchView().setIconified(false);
            mActivity.getSearchView().setOnQueryTextListener(this);
            mActivity.getSearchMenuItem().expandActionView();
        }
    }

    public void onStop() {
        // Cancels queued requests whose tag equals the catalog constant, so no response is handled
        // after the activity stops.
        NSApplication.getInstance().getRequestQueue().cancelAll(Constants.CATALOG);
    }
}
