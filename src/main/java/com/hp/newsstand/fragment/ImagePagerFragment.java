package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hp.newsstand.controller.ImagePagerFragmentController;

/**
 * One image page of a pager. The "url" and "position" arguments name the image and its index; the
 * controller builds the view and gives the image the click listener.
 */
public class ImagePagerFragment extends Fragment {

    ImagePagerFragmentController controller;
    View.OnClickListener imageClickListener;

    public ImagePagerFragment() {
        controller = new ImagePagerFragmentController(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return controller.createView(inflater, container);
    }

    public View.OnClickListener getImageClickListener() {
        return imageClickListener;
    }

    public void setImageClickListener(View.OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
}
