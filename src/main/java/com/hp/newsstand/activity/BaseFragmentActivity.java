/*
 * Common base for the app's activities. It turns on action-bar up navigation, forwards start, stop
 * and menu selection to a BaseFragmentController, and gives the analytics screen interface itself
 * as the activity and null as extra info. Subclasses supply getPiwikScreen.
 */
package com.hp.newsstand.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.hp.newsstand.controller.BaseFragmentController;
import com.hp.newsstand.util.NSAnalytics;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		NSAnalytics.GAScreenInterface {

	BaseFragmentController baseFragmentController = new BaseFragmentController(this);

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		baseFragmentController.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		baseFragmentController.stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		baseFragmentController.itemSelected(item);
		// The controller sees every item, but its return is ignored; the superclass decides
		// whether the item was handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public String getExtraInfo() {
		return null;
	}
}
