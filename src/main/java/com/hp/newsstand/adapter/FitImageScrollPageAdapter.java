/*
 * Builds the same image pages as ImageScrollPageAdapter but with FitImagePagerFragment, passing
 * each URL and its position as arguments and attaching the shared click listener when one was
 * given. Page count and the 0.45 page width come from the parent.
 */
package com.hp.newsstand.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.hp.newsstand.fragment.FitImagePagerFragment;

import java.util.List;

public class FitImageScrollPageAdapter extends ImageScrollPageAdapter {

    public FitImageScrollPageAdapter(FragmentManager fm, List<String> imagesUrls, View.OnClickListener imageClickListener) {
        super(fm, imagesUrls, imageClickListener);
    }

    @Override
    public Fragment getItem(int position) {
        FitImagePagerFragment fragment = new FitImagePagerFragment();
        Bundle args = new Bundle();
        args.putString("url", imagesUrls.get(position));
        args.putInt("position", position);
        fragment.setArguments(args);
        if (imageClickListener != null) fragment.setImageClickListener(imageClickListener);
        return fragment;
    }
}
