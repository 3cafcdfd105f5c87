/*
 * Shows one image on a pager page. createView inflates the layout, reads the "url" argument and
 * starts loadImage only when the argument is present. loadImage sets fallback images and hands the
 * URL to the NetworkImageView through a Volley ImageLoader over the app's request queue and LRU
 * cache. After the first layout it also asks that loader with this controller as listener. On
 * success the fragment's click listener, if any, is attached with the page position as tag; on
 * error a tap retries the load.
 */
package com.hp.newsstand.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.fragment.ImagePagerFragment;
import com.hp.newsstand.util.NSLruImageCache;

public class ImagePagerFragmentController implements ImageLoader.ImageListener {
    NetworkImageView networkImageView;
    ImagePagerFragment fragment;

    public ImagePagerFragmentController(ImagePagerFragment imagePagerFragment) {
        fragment = imagePagerFragment;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        String imageUrl = fragment.getArguments().getString("url");
        View rootView = inflater.inflate(R.layout.fragment_image_preview, container, false);
        networkImageView = ((NetworkImageView) rootView.findViewById(R.id.iv_preview));
        if (imageUrl != null) {
            loadImage(imageUrl);
        }

        return rootView;
    }

    public void loadImage(final String url) {

        // Volley shows the error image when the request fails and the default image while nothing
        // has loaded yet.
        networkImageView.setErrorImageResId(R.drawable.hp_logo);
        networkImageView.setDefaultImageResId(R.drawable.ic_launcher);

        // A new loader is made on each call, but it shares the singleton cache, so a retried URL
        // already fetched at the same size can come from memory.
        final ImageLoader imageLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(), NSLruImageCache.getInstance());
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the view measures to its own
        // preferred size before layout.
        networkImageView.measure(0, 0);
        networkImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Volley keys images by URL, requested size and scale type, so asking with the
                // view's measured width and height and its scale type finds its cached image or
                // joins the view's request, and the controller hears how it ends. Runs on the
                // first layout pass only.
                networkImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageLoader.get(url, ImagePagerFragmentController.this, networkImageView.getMeasuredWidth(), networkImageView.getMeasuredHeight(), networkImageView.getScaleType());
            }
        });
        networkImageView.setImageUrl(url, imageLoader);

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

        View.OnClickListener imageClickListener = fragment.getImageClickListener();
        if (imageClickListener != null) {
            networkImageView.setOnClickListener(imageClickListener);
            // The tag is the only per-page data attached to the view for the listener, and it
            // falls back to page 0 when no "position" argument was given.
            Integer index = fragment.getArguments().getInt("position", 0);
            networkImageView.setTag(index);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // After a failure a tap on the image retries the load. The retry replaces any click
        // listener set by an earlier success.
        networkImageView.setOnClickListener(new ImageClickListener());

    }

    public class ImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A missing "url" argument becomes an empty string here, not null.
            loadImage(fragment.getArguments().getString("url", ""));

        }
    }
}
