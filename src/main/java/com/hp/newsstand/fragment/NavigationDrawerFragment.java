package com.hp.newsstand.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hp.newsstand.R;
import com.hp.newsstand.activity.MainActivity;

/**
 * The drawer's list of screens, in MainActivity.NavigationDrawerConstants order. A tap closes the
 * drawer and reports the previous and the tapped position to the hosting activity, which records
 * the new position through setCurrentSelectedPosition.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int previous, int position);
    }

    NavigationDrawerCallbacks mCallbacks;
    DrawerLayout mDrawerLayout;
    ListView mDrawerListView;
    View mFragmentContainerView;
    /**
     * None until the first selection, so that selecting All printables is not taken for a
     * re-selection.
     */
    int mCurrentSelectedPosition = MainActivity.NavigationDrawerConstants.None.ordinal();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.navigation_drawer_entries)));
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(this);
        return mDrawerListView;
    }

    /**
     * Binds the drawer and selects All printables.
     *
     * @param fragmentId   id of this fragment in the activity layout
     * @param drawerLayout the layout holding the drawer
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The options menu is built only while the drawer is closed, so it is rebuilt on each change.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().invalidateOptionsMenu();
            }
        });
        selectItem(MainActivity.NavigationDrawerConstants.ALL_PRINTABLES.ordinal());
    }

    void selectItem(int position) {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
        mCallbacks.onNavigationDrawerItemSelected(mCurrentSelectedPosition, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public DrawerLayout getmDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Records and checks the position; the options menu depends on it, so it is rebuilt.
     */
    public void setCurrentSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        mDrawerListView.setItemChecked(position, true);
        getActivity().invalidateOptionsMenu();
    }

    public int getmCurrentSelectedPosition() {
        return mCurrentSelectedPosition;
    }
}
