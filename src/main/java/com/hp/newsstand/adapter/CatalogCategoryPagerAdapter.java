/*
 * Feeds a horizontal pager with one ItemCatalogFragment per app in a category. Each page takes a
 * third of the pager width, so three apps show side by side.
 */
package com.hp.newsstand.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.hp.newsstand.fragment.ItemCatalogFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.CategoryBind;

/**
 * Adapter for category item in catalog.
 * This requires {@link CategoryBind}.
 */
public class CatalogCategoryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * One third of the width, so three pages fit on screen at once.
     */
    public static final float PAGE_WIDTH = (float) (1.0 / 3.0);
    private final CategoryBind category;

    public CatalogCategoryPagerAdapter(FragmentManager fm, CategoryBind category) {

        super(fm);
        this.category = category;
    }

    @Override
    public int getCount() {
        // A null app list yields zero pages instead of failing.
        return category.getApps() != null ? category.getApps().size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        ItemCatalogFragment itemCatalogFragment = new ItemCatalogFragment();
        Bundle bundle = new Bundle();
        // Each fragment receives its app under the "app_param" key.
        App app = category.getApps().get(position);
        bundle.putSerializable("app_param", app);
        itemCatalogFragment.setArguments(bundle);
        return itemCatalogFragment;
    }

    @Override
    public float getPageWidth(int position) {
        return PAGE_WIDTH;
    }
}
