/*
 * Catalog screen holding a list, plus a flipper with an error text and a retry view. One
 * CatalogFragmentController, created in the constructor, listens to retry clicks and list
 * scrolling and reads the views through the getters. It is told when the fragment starts and when
 * it is stopped for removal.
 */
package com.hp.newsstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.CatalogFragmentController;
import com.hp.newsstand.util.NSAnalytics;

public class CatalogFragment extends Fragment implements NSAnalytics.GAScreenInterface {

	ListView catalogListView;
	ViewFlipper viewFlipper;
	TextView errorLog;
	View retry;

	CatalogFragmentController controller;

	public CatalogFragment() {
		super();
		controller = new CatalogFragmentController(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.fragment_catalog,
				container, false);

		catalogListView = (ListView) view.findViewById(R.id.catalog_list_view);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.main_flipper);

		retry = view.findViewById(R.id.retry);
		errorLog = (TextView) view.findViewById(R.id.tv_error_log);

		retry.setOnClickListener(controller);
		catalogListView.setOnScrollListener(controller);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		NSAnalytics.sendView(this);
		// Runs on every start, not only the first, and always after onCreateView has set the
		// views.
		controller.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// isRemoving is true only while the fragment is being taken out of its activity, so a
		// plain stop, such as leaving the app, does not call stop on the controller.
		if (isRemoving()) {
			controller.stop();
		}
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.AllPrintables;
	}

	@Override
	public String getExtraInfo() {
		return null;
	}

	/**
	 * @return the catalogListView
	 */
	public ListView getCatalogListView() {
		return catalogListView;
	}

	/**
	 * @return the viewFlipper
	 */
	public ViewFlipper getViewFlipper() {
		return viewFlipper;
	}

	public TextView getErrorLog() {
		return errorLog;
	}
}
