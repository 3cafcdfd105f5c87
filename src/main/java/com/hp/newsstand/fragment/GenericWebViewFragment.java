/*
 * Shows one web page in a WebView, with a ViewFlipper switching between the content child
 * (CONTENT) and an error child (ERROR) that holds a retry view. The page and the analytics screen
 * come from the PAGE and ANALYTICS arguments. GenericWebViewActivity.getUrl turns the page into a
 * URL for the controller, which is created in the constructor, handles retry and is started in
 * onStart.
 */
package com.hp.newsstand.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.hp.newsstand.R;
import com.hp.newsstand.activity.GenericWebViewActivity;
import com.hp.newsstand.controller.GenericWebViewController;
import com.hp.newsstand.util.NSAnalytics;

public class GenericWebViewFragment extends Fragment {
	/**
	 * Int with the resource ID for the title. If missing, the printables title
	 * is used.
	 */
	public static final String SCREEN_TITLE_ID = "screen_title_id";
	/**
	 * PiwikScreen used for the analytics reports of this screen.
	 */
	public static final String ANALYTICS = "analytics";
	/**
	 * The target page, from GenericWebViewActivity.Pages.
	 */
	public static final String PAGE = "page";

	/**
	 * These indexes must match the order of the flipper's children in the layout.
	 */
	public static final int CONTENT = 0, ERROR = 1;

	WebView webView;
	ProgressBar progressBar;
	View rootView;
	ViewFlipper viewFlipper;

	NSAnalytics.PiwikScreen screenName;

	GenericWebViewController controller;

	public GenericWebViewFragment() {
		super();
		controller = new GenericWebViewController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_generic_webview,
				container, false);

		setupViews();

		// Both arguments are read without checks, so the fragment needs an arguments Bundle
		// holding them.
		GenericWebViewActivity.Pages page = (GenericWebViewActivity.Pages) getArguments().getSerializable(PAGE);
		screenName = (NSAnalytics.PiwikScreen) getArguments().getSerializable(ANALYTICS);

		controller.create(GenericWebViewActivity.getUrl(page));

		return rootView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Sets the host activity's title as soon as the fragment is attached, before any view is
		// created.
		activity.setTitle(getArguments().getInt(SCREEN_TITLE_ID,
				R.string.printables_title));
	}

	void setupViews() {
		webView = (WebView) rootView.findViewById(R.id.wv_generic);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.main_flipper);

		View retry = rootView.findViewById(R.id.retry);
		retry.setOnClickListener(controller);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the controller only after onCreateView has passed the URL to create.
		controller.start();

	}

	public void flipToContent() {
		viewFlipper.setDisplayedChild(CONTENT);
	}

	public void flipToError() {
		viewFlipper.setDisplayedChild(ERROR);
	}

	public WebView getWebView() {
		return webView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public NSAnalytics.PiwikScreen getScreenName() {
		return screenName;
	}


	public View getRootView() {
		return rootView;
	}

}
