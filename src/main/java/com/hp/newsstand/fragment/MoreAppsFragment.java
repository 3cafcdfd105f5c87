/*
 * Shows a three-column grid of apps; item clicks and the grid's contents are handled by a
 * controller created with the fragment, and the grid is the whole view. On start it reports the
 * screen to analytics, and on resume it asks the hosting activity to show its banner.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hp.newsstand.R;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.controller.MoreAppsController;
import com.hp.newsstand.util.NSAnalytics;

public class MoreAppsFragment extends Fragment implements NSAnalytics.GAScreenInterface {
    /**
     * Built when the fragment is constructed and given this fragment, so it already exists when
     * onCreateView sets it as the grid's click listener.
     */
    MoreAppsController controller = new MoreAppsController(this);
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int numColumns = 3;
        gridView = (GridView) inflater.inflate(R.layout.fragment_more_apps, container, false);
        gridView.setNumColumns(numColumns);
        gridView.setOnItemClickListener(controller);
        // Runs after the grid field is assigned and the listener is set, so the controller can
        // reach the grid through getGridView.
        controller.fillGrid();
        return gridView;
    }

    @Override
    public void onStart() {
        super.onStart();
        NSAnalytics.sendView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).performVisibilityBannerLogic(true);
    }


    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.MoreHPApps;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    public GridView getGridView() {
        return gridView;
    }
}
