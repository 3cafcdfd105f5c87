/*
 * A pager page that makes the preview image from its parent's layout pinch-zoomable. Tapping the
 * image closes the hosting activity. When the page stops being visible, its zoom is reset, so it
 * comes back at normal scale.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.PhotoViewPagerController;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerFragment extends ImagePagerFragment {

    //region Fields

    ImageView imageView;
    PhotoViewAttacher photoViewAttacher;

    //endregion

    //region Constructor

    public PhotoViewPagerFragment() {
        // Sets the inherited controller field, so the parent class works with the photo-specific
        // controller.
        controller = new PhotoViewPagerController(this);
    }

    //endregion

    //region Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // The parent inflates the layout, which must contain iv_preview.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.iv_preview);

        PhotoViewAttacher viewAttacher = new PhotoViewAttacher(imageView);
        setPhotoViewAttacher(viewAttacher);

        viewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        return view;
    }

    //endregion

    //region Utils

    public void setPhotoViewAttacher(PhotoViewAttacher photoViewAttacher) {
        this.photoViewAttacher = photoViewAttacher;
    }

    /**
     * Refreshes the attacher; it can only run after onCreateView, because photoViewAttacher is
     * null before then.
     */
    public void update() {
        photoViewAttacher.update();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before onCreateView has built the attacher, hence the
        // null check.
        if (!isVisibleToUser && photoViewAttacher != null) {
            // Scale 1 without animation restores the unzoomed image at once.
            photoViewAttacher.setScale(1, false);
        }
    }

    //endregion
}
