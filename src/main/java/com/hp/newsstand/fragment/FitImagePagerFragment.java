package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hp.newsstand.R;

/**
 * An image page whose whole image fits in the page, keeping its proportions.
 */
public class FitImagePagerFragment extends ImagePagerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ImageView) view.findViewById(R.id.iv_preview)).setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }
}
