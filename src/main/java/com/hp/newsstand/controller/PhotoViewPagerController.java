/*
 * Image pager controller that lets the base class handle each image load result or error first,
 * then tells its photo fragment to update, so the fragment refreshes after either outcome.
 */
package com.hp.newsstand.controller;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hp.newsstand.fragment.PhotoViewPagerFragment;

public class PhotoViewPagerController extends ImagePagerFragmentController {

  public PhotoViewPagerController(PhotoViewPagerFragment fragment) {
    super(fragment);
  }

  @Override
  public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
    super.onResponse(response, isImmediate);
    ((PhotoViewPagerFragment) fragment).update();
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    super.onErrorResponse(error);
    ((PhotoViewPagerFragment) fragment).update();
  }
}
