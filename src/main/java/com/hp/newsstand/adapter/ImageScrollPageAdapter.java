/*
 * Supplies a ViewPager with one ImagePagerFragment per URL, handing the URL and position to each
 * fragment through its arguments Bundle under the keys "url" and "position". Because it extends
 * FragmentStatePagerAdapter, pages far from the current one are destroyed and later rebuilt
 * through getItem as the user scrolls.
 */
package com.hp.newsstand.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.hp.newsstand.fragment.ImagePagerFragment;

import java.util.List;

public class ImageScrollPageAdapter extends FragmentStatePagerAdapter {
    List<String> imagesUrls;
    View.OnClickListener imageClickListener;
    /**
     * Fraction of the pager width each page takes; 0.45 lets about two pages show side by side.
     */
    float currentPageWidth = .45f;

    public ImageScrollPageAdapter(FragmentManager fm, List<String> imagesUrls) {
        super(fm);

        this.imagesUrls = imagesUrls;
    }

    public ImageScrollPageAdapter(FragmentManager fm, List<String> imagesUrls, View.OnClickListener imageClickListener) {
        // Chains to the two-argument constructor; when that one is used alone the listener stays
        // null and getItem skips attaching it.
        this(fm, imagesUrls);

        this.imageClickListener = imageClickListener;
    }

    @Override
    public Fragment getItem(int position) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putString("url", imagesUrls.get(position));
        args.putInt("position", position);
        fragment.setArguments(args);
        if (imageClickListener != null) fragment.setImageClickListener(imageClickListener);
        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        return currentPageWidth;
    }
    
    @Override
    public int getCount() {
        // Count follows the list given to the constructor, which is stored by reference.
        return imagesUrls.size();
    }
}
