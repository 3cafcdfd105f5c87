/*
 * One catalog tile: shows the short name and icon of the App from the APP argument. A tap on the
 * icon logs an analytics event with the app ID and opens QuickViewActivity, passing the App under
 * the "app" extra.
 */
package com.hp.newsstand.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.model.App;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.util.NSUtil;

public class ItemCatalogFragment extends Fragment implements View.OnClickListener {

	public final static String APP = "app_param";

	private App app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The App is kept in a field so onClick can use it later; the fragment needs APP in its
		// arguments.
		this.app = (App) getArguments().getSerializable(APP);
		String url = this.app.getIcon();

		final View view = inflater.inflate(R.layout.fragment_item_catalog,
				container, false);

		TextView name = (TextView) view.findViewById(R.id.tv_name);
		name.setText(this.app.getShortName());
		NSUtil.applyFont(name);

		NetworkImageView networkImageView = (NetworkImageView) view
				.findViewById(R.id.iv_thumb);

		// With no icon URL no load is started. Otherwise the loader shares the application's
		// request queue and the single NSLruImageCache.
		if (url != null) {
			ImageLoader imageLoader = new ImageLoader(NSApplication
					.getInstance().getRequestQueue(),
					NSLruImageCache.getInstance());

			networkImageView.setImageUrl(url, imageLoader);
		}

		// Volley shows the default image while the icon loads and the error image if the load
		// fails.
		networkImageView.setErrorImageResId(R.drawable.ic_launcher);
		networkImageView.setDefaultImageResId(R.drawable.ic_launcher);
		networkImageView.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		NSAnalytics.sendEvent(NSAnalytics.PiwikScreen.AllPrintables,
				"Catalog", "Click Printable", app.getAppId());
		final Intent intent = new Intent(getActivity(), QuickViewActivity.class);
		intent.putExtra("app", app);
		startActivity(intent);
	}

}
