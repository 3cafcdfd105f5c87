/*
 * Shows each URL in the inherited image list as its own PhotoViewPagerFragment page. Each page
 * receives its URL under "url" in its arguments.
 */
package com.hp.newsstand.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.hp.newsstand.fragment.PhotoViewPagerFragment;

import java.util.List;

/**
 * Page adapter for a ViewPager to show zoomable images.
 * 
 */
public class ZoomImagePageAdapter extends ImageScrollPageAdapter {

    Bundle args;

    public ZoomImagePageAdapter(FragmentManager fragmentManager, List<String> imagesUrls) {
        super(fragmentManager, imagesUrls);
        currentPageWidth = 1;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoViewPagerFragment photoViewFragment = null;
        // An index past the end of the list yields null instead of throwing.
        if (position < imagesUrls.size()) {

            photoViewFragment = new PhotoViewPagerFragment();

            // The args field is replaced on every call, so it only ever holds the bundle of the
            // most recently created page.
            args = new Bundle();
            args.putString("url", imagesUrls.get(position));
            photoViewFragment.setArguments(args);
        }
        return photoViewFragment;
    }
}
