/*
 * Search screen whose logic lives in SearchController; the activity inflates the layout, enables
 * the up button, and collects the flipper, list and retry view for the controller's getters. The
 * controller is created with the activity, receives retry clicks, and has create() called after
 * the views are found. The search action view is bound to this component's searchable info only
 * when the options menu is built, and then controller.configureSearch runs. The controller's
 * onStop is called only when the activity is actually finishing.
 */
package com.hp.newsstand.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ViewFlipper;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.SearchController;
import com.hp.newsstand.util.NSAnalytics;

public class SearchActivity extends BaseFragmentActivity {

    SearchController controller = new SearchController(this);
    ListView listView;
    ViewFlipper viewFlipper;
    MenuItem searchMenuItem;
    SearchView searchView;
    View retry;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_search);
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so up navigation is enabled
        // only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupViews();
        controller.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchable_menu, menu);
        configureSearchMenu(menu);
        return true;
    }

    void setupViews() {
        retry = findViewById(R.id.retry);
        viewFlipper = (ViewFlipper) findViewById(R.id.main_flipper);
        listView = (ListView) findViewById(R.id.lv_category);
        View emptyView = findViewById(R.id.empty_view);
        // The list shows emptyView in its place whenever its adapter has no items.
        listView.setEmptyView(emptyView);
        retry.setOnClickListener(controller);
    }

    /**
     * Suppresses lint API-level warnings for the action view and SearchView calls.
     */
    @SuppressLint("NewApi")
    void configureSearchMenu(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Runs after searchMenuItem and searchView are assigned; their getters return null until
        // the menu has been built.
        controller.configureSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing separates a real exit from the screen merely going to the background.
        if (isFinishing()) {
            controller.onStop();
        }
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public ListView getListView() {
        return listView;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public MenuItem getSearchMenuItem() {
        return searchMenuItem;
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.Search;
    }
}
