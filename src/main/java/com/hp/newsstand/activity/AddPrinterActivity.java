/*
 * Screen for adding a printer by claim code. The logic sits in AddPrinterController, which reaches
 * the views through the public getters. onCreate finds the claim-code views before the controller
 * sets its actions. The add button and switcher only exist once the options menu is inflated, so
 * they are null until onCreateOptionsMenu runs. Back presses and menu taps are swallowed while the
 * controller reports a request in progress.
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.AddPrinterController;
import com.hp.newsstand.util.NSAnalytics;

public class AddPrinterActivity extends BaseFragmentActivity {

	EditText editClaimCode;
	Button btnAdd;
	ViewSwitcher buttonSwitcher;
	AddPrinterController controller;
	TextView claimCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_printer);
		controller = new AddPrinterController(this);
		setupView();
		setupActions();
	}

	void setupActions() {
		controller.setActions();
	}

	void setupView() {
		editClaimCode = (EditText) findViewById(R.id.et_claim_code);
		claimCode = (TextView) findViewById(R.id.tv_claim_code);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_button, menu);
		setupMenuViews(menu);
		// Called after setupMenuViews, so the controller can see the done button and the switcher.
		controller.createOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	public void setupMenuViews(Menu menu) {
		MenuItem doneItem = menu.findItem(R.id.done_button);
		// Both views come from the done item's action view, not from the activity layout.
		btnAdd = (Button) doneItem.getActionView().findViewById(R.id.action_done_button);
		buttonSwitcher = (ViewSwitcher) doneItem.getActionView().findViewById(R.id.switcher_button);
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//nothing to do here
	}	

	@Override
	public void onBackPressed() {
		if(!controller.isRequestInProgress()){
			super.onBackPressed();
		}
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(!controller.isRequestInProgress()){
			return super.onOptionsItemSelected(item);
		} else {
			// Returning true marks the item as handled, so no navigation happens in the middle of
			// a request.
			return true;
		}
	}	

	public Button getBtnAdd() {
		return btnAdd;
	}
	public EditText getEditClaimCode() {
		return editClaimCode;
	}
	public ViewSwitcher getButtonSwitcher() {
		return buttonSwitcher;
	}
	public TextView getClaimCode() {
		return claimCode;
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.AddPrinter;
	}	

}
