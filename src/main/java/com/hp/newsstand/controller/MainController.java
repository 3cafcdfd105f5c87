/*
 * Handles the main screen's options menu and navigation drawer. A drawer pick records the
 * position, and picking the current item again just closes the drawer. Any other pick logs an
 * analytics event and switches on the screen constant at that index. Each screen but the tutorial
 * swaps a new fragment into R.id.container and sets the action bar title, and that title decides
 * whether the logo shows. The tutorial starts its own activity and finishes this one. The menu is
 * inflated only while the drawer is closed, and search is shown only on the ALL_PRINTABLES screen.
 */
package com.hp.newsstand.controller;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.hp.newsstand.R;
import com.hp.newsstand.SupportFragment;
import com.hp.newsstand.activity.GenericWebViewActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.SearchActivity;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.fragment.AccountFragment;
import com.hp.newsstand.fragment.CatalogFragment;
import com.hp.newsstand.fragment.GenericWebViewFragment;
import com.hp.newsstand.fragment.MoreAppsFragment;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.fragment.NavigationDrawerFragment;
import com.hp.newsstand.fragment.PrintersFragment;
import com.hp.newsstand.util.NSAnalytics;

public class MainController implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    MainActivity activity;


    public MainController(MainActivity mainActivity) {
        activity = mainActivity;
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false while the drawer is open means no options menu is shown at all.
        if (!activity.getmNavigationDrawerFragment().isDrawerOpen()) {
            activity.getMenuInflater().inflate(R.menu.main, menu);
            if (isSearchMenuItemPresent()) {

                MenuItem item = menu.findItem(R.id.action_search);
                item.setVisible(true);
            }
            return true;
        }

        return false;
    }

    boolean isSearchMenuItemPresent() {
        // Compares the enum's ordinal with the activity's stored int, so the constant order and
        // the stored screen index must agree.
        return MainActivity.NavigationDrawerConstants.ALL_PRINTABLES.ordinal() == activity.getCurrentScreen();
    }

    public void itemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearch();
                break;
        }
    }

    public void openSearch() {
        Intent openSearch = new Intent(activity, SearchActivity.class);
        activity.startActivity(openSearch);

    }


    @Override
    public void onNavigationDrawerItemSelected(int lastPosition, int position) {

        // The position is saved even when the same item is chosen again.
        activity.setNavigationDrawerPosition(position);
        // Choosing the current item again only closes the drawer: no analytics event and no
        // fragment change.
        if (lastPosition == position) {
            activity.closeNavigationDrawer();
            return;
        }

        // The position indexes the activity's constant array; a position beyond it throws
        // ArrayIndexOutOfBoundsException.
        MainActivity.NavigationDrawerConstants screen = activity.getNavigationDrawerConstants()[position];
        sendAnalyticsEvent(activity.getPiwikScreen(), screen.name());

        // There is no default branch, so a constant not listed here sends only the analytics
        // event.
        switch (screen) {

            case ALL_PRINTABLES:
                openCatalog();
                break;

            case MY_PRINTABLES:
                openMyPrintables();
                break;

            case PRINTERS:
                openPrinter();
                break;

            case SUPPORT:
                openSupport();
                break;

            case ACCOUNT:
                openAccount();
                break;

            case TUTORIAL:
                openTutorial();
                break;

            case MORE_APPS:
                openMoreApps();
                break;

        }


    }

    private void openTutorial() {
        Intent intent = new Intent(activity, TutorialActivity.class);
        activity.startActivity(intent);
        // Finishing removes the main activity, so the tutorial does not return to it on back.
        activity.finish();
    }

    MainActivity.NavigationDrawerConstants getCurrentScreen() {
        final int index = activity.getCurrentScreen();
        return activity.getNavigationDrawerConstants()[index];
    }

    void sendAnalyticsEvent(NSAnalytics.PiwikScreen screen, String item) {
        NSAnalytics.sendEvent(screen, "Hamburguer", item);
    }

    void openMoreApps() {
        Fragment fragment = new MoreAppsFragment();
        performFragmentReplace(fragment);
        setActionBarTitle(activity.getString(R.string.lbl_more_apps));
    }

    void openAccount() {
        Fragment fragment = new AccountFragment();
        performFragmentReplace(fragment);
        setActionBarTitle(activity.getString(R.string.lbl_account));
    }

    void openSupport() {
        Fragment fragment = new SupportFragment();
        Bundle bundle = new Bundle();
        // These three arguments tell the support fragment which page, analytics screen and title
        // resource to use.
        bundle.putSerializable("page", GenericWebViewActivity.Pages.Support);
        bundle.putSerializable("analytics", NSAnalytics.PiwikScreen.Support);
        bundle.putInt("screen_title_id", R.string.support_title);
        fragment.setArguments(bundle);
        performFragmentReplace(fragment);
        setActionBarTitle(activity.getString(R.string.lbl_support));
    }

    void openPrinter() {
        Fragment fragment = new PrintersFragment();
        performFragmentReplace(fragment);
        setActionBarTitle(activity.getString(R.string.printer_title));

    }

    void openMyPrintables() {
        Fragment fragment = new MyPrintablesFragment();
        performFragmentReplace(fragment);
        setActionBarTitle(activity.getString(R.string.lbl_my_printables));
    }

    void openCatalog() {
        Fragment fragment = new CatalogFragment();
        performFragmentReplace(fragment);
        setActionBarTitle(activity.getString(R.string.printables_title));
    }

    void performFragmentReplace(Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // commit is asynchronous, so the new fragment is attached on a later pass of the main
        // thread, not before this method returns.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        // The banner is hidden for every fragment that is not a GenericWebViewFragment; for those
        // the banner is left as it was.
        if (!(fragment instanceof GenericWebViewFragment)) {
            activity.performVisibilityBannerLogic(false);
        }
    }

    void setActionBarTitle(String title) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setTitle(title);

        // The logo is chosen by comparing title text, so only the catalog title enables it. Every
        // other title disables the logo and sets a transparent icon. Changing that string or
        // reusing it for another screen changes this result.
        if (title.equals(activity.getString(R.string.printables_title))) {
            actionBar.setDisplayUseLogoEnabled(true);
        } else {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(android.R.color.transparent);
        }

    }


}
