/*
 * Account screen: inflates the layout, applies the app font, and finds its text views and logout
 * button. All their clicks go to one AccountController, which reaches the views again through the
 * getters.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hp.newsstand.R;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.controller.AccountController;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSUtil;

public class AccountFragment extends Fragment implements NSAnalytics.GAScreenInterface {

	AccountController controller;
	View rootView;

	TextView tvUserEmail;
	TextView tvDiagnostics;
	TextView tvChangeAccount;
	TextView tvLegal;
	Button btnLogout;

	@Override
	public void onResume() {
		super.onResume();
		// The cast assumes the host is MainActivity; any other host throws ClassCastException
		// here.
		MainActivity main = (MainActivity) this.getActivity();
		main.performVisibilityBannerLogic(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_account, container, false);

		NSUtil.applyFont(rootView);

		// The controller must exist before setupActions, which registers it as the click listener.
		// create runs only after the views are found, so it can read them through the getters.
		setController(new AccountController(this));
		setupViews();
		setupActions();

		controller.create();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view on every start, not just once on creation.
		NSAnalytics.sendView(this);
	}

	void setupViews() {
		tvUserEmail = (TextView) rootView.findViewById(R.id.tv_user_email);
		tvDiagnostics = (TextView) rootView.findViewById(R.id.tv_diagnostics);
		tvChangeAccount = (TextView) rootView
				.findViewById(R.id.tv_change_account);
		tvLegal = (TextView) rootView.findViewById(R.id.tv_legal);
		btnLogout = (Button) rootView.findViewById(R.id.btn_logout);
	}

	void setupActions() {
		tvDiagnostics.setOnClickListener(controller);
		tvChangeAccount.setOnClickListener(controller);
		tvLegal.setOnClickListener(controller);
		btnLogout.setOnClickListener(controller);
	}

	public Button getBtnLogout() {
		return btnLogout;
	}

	public TextView getTvUserEmail() {
		return tvUserEmail;
	}

	public void setController(AccountController controller) {
		this.controller = controller;
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.Account;
	}

	@Override
	public String getExtraInfo() {
		return null;
	}

	public View getRootView() {
		return rootView;
	}
}
