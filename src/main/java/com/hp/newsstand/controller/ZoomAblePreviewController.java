/*
 * Fills the activity's ViewPager with one zoomable page per URL in the launching intent's
 * "images_urls" extra, and opens it at the "index" extra, which defaults to 0.
 */
package com.hp.newsstand.controller;

import android.support.v4.view.ViewPager;

import com.hp.newsstand.activity.ZoomAblePreviewActivity;
import com.hp.newsstand.adapter.ZoomImagePageAdapter;

import java.util.ArrayList;

public class ZoomAblePreviewController {

	ZoomAblePreviewActivity activity;

	public ZoomAblePreviewController(ZoomAblePreviewActivity activity) {
		this.activity = activity;
	}

	public void create() {
		final ArrayList<String> imagesUrls = activity.getIntent()
				.getStringArrayListExtra("images_urls");

		final ViewPager viewPager = activity.getViewPager();
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new ZoomImagePageAdapter(activity
				.getSupportFragmentManager(), imagesUrls));
		viewPager.setCurrentItem(activity.getIntent().getIntExtra(
				"index", 0));
	}

}
