/*
 * Screen with two checkable choices, allow and deny, whose clicks and key presses are passed to
 * AnalyticsController. The controller is built while the fields are initialized, before onCreate,
 * so the views are still null at that point. They are found before controller.create runs. No
 * options menu is shown.
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.AnalyticsController;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.views.CheckableLinearLayout;

public class AnalyticsActivity extends BaseFragmentActivity implements View.OnClickListener {
	CheckableLinearLayout btnAllow, btnDeny;
	AnalyticsController controller = new AnalyticsController(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analytics);
		setupViews();
		setupActions();
		controller.create();
	}

	public CheckableLinearLayout getBtnDeny() {
		return btnDeny;
	}
	public CheckableLinearLayout getBtnAllow() {
		return btnAllow;
	}

	void setupActions() {	
		btnAllow.setOnClickListener(this);
		btnDeny.setOnClickListener(this);
	}

	void setupViews() {
		btnAllow = (CheckableLinearLayout) findViewById(R.id.check_allow);
		btnDeny = (CheckableLinearLayout) findViewById(R.id.check_deny);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// nothing to do here
		return false;
	}	

	@Override
	public void onClick(View v) {
		controller.click(v);		
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// A key the controller consumes never reaches the default handling, so, for example, back
		// will not close the screen.
		return controller.keyDown(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.Diagnostics;
	}	

}
