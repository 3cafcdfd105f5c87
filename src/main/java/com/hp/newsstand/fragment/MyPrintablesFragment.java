/*
 * Shows the user's printables as a list and leaves the behaviour to a controller; the fragment
 * only forwards lifecycle events and exposes its views. The options menu adds a global pause
 * action whose action view holds a pause image and a view switcher. The controller reaches these
 * two through the getters once the menu is built. Each start reports the screen to analytics.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.MyPrintablesFragmentController;
import com.hp.newsstand.util.NSAnalytics;

public class MyPrintablesFragment extends ListFragment implements NSAnalytics.GAScreenInterface {

    /**
     * Public key for a refresh signal; nothing in this class reads it.
     */
    public static final String REFRESH_PRINTABLES = "refreshPrintables";

    private ImageView btnGlobalPause;
    private ViewSwitcher btnSwitcher;
    MyPrintablesFragmentController controller = new MyPrintablesFragmentController(this);


    @Override
    public void onDestroyView() {
        // The controller is told before the superclass tears down the view, so it can still touch
        // the list while it cleans up.
        controller.destroyView();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        controller.onActivityCreated();

        // Turned on only after the controller has set up, so the menu callback below runs after
        // that setup.
        setHasOptionsMenu(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        NSAnalytics.sendView(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.global_pause, menu);

        MenuItem item = menu.findItem(R.id.btn_global_pause);
        // Both views come from the same menu item's action view; until this runs,
        // getBtnGlobalPause and getBtnSwitcher return null.
        btnGlobalPause = (ImageView) item.getActionView().findViewById(R.id.action_global_pause);
        btnSwitcher = (ViewSwitcher) item.getActionView().findViewById(R.id.switcher_button);

        // Runs after both fields are set, so the controller can use them.
        controller.onCreateOptionsMenu();

    }

    public ImageView getBtnGlobalPause() {
        return btnGlobalPause;
    }

    public ViewSwitcher getBtnSwitcher() {
        return btnSwitcher;
    }

    public MyPrintablesFragmentController getController() {
        return controller;
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.MyPrintables;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }
}
