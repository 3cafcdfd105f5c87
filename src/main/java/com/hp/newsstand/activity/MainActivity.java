/*
 * Main screen holding a navigation drawer fragment and a printer banner fragment, with
 * options-menu and drawer selections passed to MainController. onCreate finishes any live
 * LoginActivity through its static instance, inflates the layout, finds both fragments and sets up
 * the drawer with the drawer layout. The back key and the menu key close or toggle the drawer
 * before any default handling. The current screen is the drawer's selected position, which is
 * compared against NavigationDrawerConstants ordinals.
 */
package com.hp.newsstand.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.MainController;
import com.hp.newsstand.fragment.NavigationDrawerFragment;
import com.hp.newsstand.util.NSAnalytics;

public class MainActivity extends BaseFragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Built when the activity object is constructed, before onCreate has inflated any views.
     */
    MainController controller = new MainController(this);
    /**
     * Cached once because values() returns a new array on every call; the getter hands out this
     * same array.
     */
    private final NavigationDrawerConstants[] navigationDrawerConstants = NavigationDrawerConstants.values();
    Fragment fragmentPrinter;

    public NavigationDrawerConstants[] getNavigationDrawerConstants() {
        return navigationDrawerConstants;
    }

    /**
     * Order sets the ordinals: ALL_PRINTABLES is 0, TUTORIAL 5 and None 7. None is the fallback
     * returned by getCurrentScreen.
     */
    public enum NavigationDrawerConstants {
        ALL_PRINTABLES, MY_PRINTABLES, PRINTERS, SUPPORT, ACCOUNT, TUTORIAL, MORE_APPS, None
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // Finishing the login screen removes it from the back stack, so back from here does not
        // return to it.
        if (LoginActivity.getInstance() != null) LoginActivity.getInstance().finish();

        setContentView(R.layout.activity_main);
        // May be null if the layout has no banner fragment; performVisibilityBannerLogic checks
        // for that.
        fragmentPrinter = getSupportFragmentManager().findFragmentById(R.id.fragment_printer);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, back only closes it; otherwise it leaves the screen as usual.
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen()) {
            closeNavigationDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        switch (keyCode) {
            // The menu key toggles the drawer and is reported as handled; every other key goes to
            // the default handling.
            case KeyEvent.KEYCODE_MENU:
                closeOrOpenNavigationDrawer();
                isHandled = true;
                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    private void closeOrOpenNavigationDrawer() {
        if (mNavigationDrawerFragment != null) {
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                // closeDrawers closes every drawer in the layout, while opening targets only the
                // left one.
                mNavigationDrawerFragment.getmDrawerLayout().closeDrawers();
            } else {
                mNavigationDrawerFragment.getmDrawerLayout().openDrawer(Gravity.LEFT);
            }
        }
    }

    public void closeNavigationDrawer() {
        if ((mNavigationDrawerFragment != null) &&
                (mNavigationDrawerFragment.isDrawerOpen())) {
            mNavigationDrawerFragment.getmDrawerLayout().closeDrawers();
        }
    }

    public void setNavigationDrawerPosition(int position) {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setCurrentSelectedPosition(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        controller.itemSelected(item);
        // Returning false after delegating lets the normal menu-item handling continue.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Short-circuits, so super builds the menu only when the controller returns false.
        return controller.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNavigationDrawerItemSelected(int previousPosition, int position) {
        controller.onNavigationDrawerItemSelected(previousPosition, position);
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.ContentHolder;
    }

    public NavigationDrawerFragment getmNavigationDrawerFragment() {
        return mNavigationDrawerFragment;
    }

    public void performVisibilityBannerLogic(boolean hideBanner) {
        if (fragmentPrinter != null) {
            if (hideBanner) {
                // GONE hides the banner's root view and frees its layout space; VISIBLE restores
                // it.
                fragmentPrinter.getView().setVisibility(View.GONE);
            } else {
                fragmentPrinter.getView().setVisibility(View.VISIBLE);
            }
        }
    }

    public int getCurrentScreen() {
        // Without a drawer fragment this returns None.ordinal(), which is 7, so no drawer position
        // (0 to 6) matches.
        return (this.mNavigationDrawerFragment != null) ? this.mNavigationDrawerFragment.getmCurrentSelectedPosition() : NavigationDrawerConstants.None.ordinal();
    }
}
