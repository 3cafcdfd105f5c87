/*
 * Fills the More Apps grid and opens an app's detail screen. fillGrid reads the app list stored in
 * preferences, then sets a new MoreAppsAdapter built with this controller, which can read the list
 * through getMoreApps. A tap sends the HPApp at that position, under the "HP_APP" extra, to
 * MoreAppsDetailActivity.
 */
package com.hp.newsstand.controller;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.activity.MoreAppsDetailActivity;
import com.hp.newsstand.adapter.MoreAppsAdapter;
import com.hp.newsstand.fragment.MoreAppsFragment;
import com.hp.newsstand.model.HPApp;
import com.hp.newsstand.model.MoreApps;
import com.hp.newsstand.request.NSRequest;

public class MoreAppsController implements AdapterView.OnItemClickListener {


    MoreAppsFragment fragment;

    NSRequest<MoreApps> request;

    MoreApps apps;

    MoreAppsAdapter adapter;

    public MoreAppsController(MoreAppsFragment fragment) {
        this.fragment = fragment;
    }

    public void fillGrid() {
        // apps must be set before the adapter is built, since the adapter receives this
        // controller.
        apps = NSApplication.getInstance().getPreferences().getMoreApps();

        adapter = new MoreAppsAdapter(fragment, this);
        fragment.getGridView().setAdapter(adapter);
    }

    public MoreApps getMoreApps() {
        return apps;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        HPApp app = adapter.getItem(position);
        Intent intent = new Intent(fragment.getActivity(), MoreAppsDetailActivity.class);
        intent.putExtra("HP_APP", app);
        fragment.startActivity(intent);

    }

}
