/*
 * Shows a web page in a GenericWebViewFragment set up from the intent extras, which also supply
 * the analytics screen and an optional title string id. After savedUserData has been called,
 * leaving by back or by the up button does not close the screen. It sends a logout request, clears
 * the preferences and shows an alert whose OK button opens the account wizard. That flag survives
 * recreation through the saved instance state. getUrl maps a page to its address from Constants.
 */
package com.hp.newsstand.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.controller.AccountController;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.fragment.GenericWebViewFragment;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSSharedPreferences;

public class GenericWebViewActivity extends BaseFragmentActivity {	

	public enum Pages{ Support, ChangeAccountSettings, ClainCode, Legal}	
	GenericWebViewFragment fragment;
	AlertDialogFragment alertDialogFragment;
	Pages page;
	/**
	 * Set by savedUserData; switches back and up navigation to the logout path.
	 */
	Boolean hasUserDataSaved = false;
	private NSAnalytics.PiwikScreen screen;
	private final String KEY_HAS_USER_DATA_SAVED = "hasUserDataSaved";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_web_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		
		fragment = new GenericWebViewFragment();
		// The intent must have extras holding an analytics entry; the title falls back to
		// printables_title when screen_title_id is absent.
		screen = (NSAnalytics.PiwikScreen) getIntent().getExtras().getSerializable("analytics");
		int title= getIntent().getExtras().getInt("screen_title_id",R.string.printables_title);
		getActivity().getActionBar().setTitle(title);
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.generic_webview_fragment, fragment).commit();
		
		if(savedInstanceState != null){
			hasUserDataSaved = savedInstanceState.getBoolean(KEY_HAS_USER_DATA_SAVED);
		}
		
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return screen;
	}	

	public static String getUrl(Pages page){
		switch (page) {
		case ClainCode:
			return Constants.getClaimCodeUrl();			
		case ChangeAccountSettings:
			try {
				String token = NSApplication.getInstance().getPreferences().getAccessToken();
				return Constants.getAccountSettingUrl(token);
			} catch(Exception e) {
				Log.e("Request", "token is null", e);
			}
		case Legal:
			return Constants.getLegalUrl();
		case Support:
			return Constants.getSupportUrl();

		default:
			return Constants.getSupportUrl();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(hasUserDataSaved){
			executeLogout();
			showMessage();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false here does not finish the activity, so it stays open behind the alert.
		if (item.getItemId() == android.R.id.home && hasUserDataSaved) {
			executeLogout();
			showMessage();
			return false;
		}		
		return super.onOptionsItemSelected(item);
	}

	private void executeLogout() {
		NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
		NSRequest.executeLogoutRequest(preferences.getWebAuthUrl());
		// The logout request gets the web auth URL read before the clear; clearing first would
		// lose it.
		preferences.clear();
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_HAS_USER_DATA_SAVED,hasUserDataSaved);
	}	

	private void showMessage() {
		
		// Only the first call builds and shows the dialog; later presses still log out again but
		// show nothing new.
		if( alertDialogFragment == null){
			final Bundle bundle = new Bundle();
			bundle.putInt("int_neutral_res", android.R.string.ok);
			bundle.putInt("int_title_res", R.string.info_lbl);
			bundle.putInt("str_message", R.string.change_account_alert_msg);
			alertDialogFragment = AlertDialogFragment.newInstance(this, bundle , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_NEUTRAL){
						dialog.dismiss();
						// Uses the fragment's activity, which is this activity while the fragment
						// is attached.
						AccountController.openWizard(fragment.getActivity());
					}
				}
			});
			// Because it cannot be cancelled, the dialog closes only through OK, which also opens
			// the wizard.
			alertDialogFragment.setCancelable(false);
			alertDialogFragment.show(getFragmentManager(), "dialog");
		}
	}
	
	public void savedUserData(){
		hasUserDataSaved = true;
	}
	
	

}
