/*
 * Lists the user's apps, each row holding a StatefulViewPager driven by its own
 * MyPrintablesPagerAdapter. A fresh row is inflated on every bind, and pagerStateMap remembers the
 * last pager built for each app id so a rebuilt row opens at the page the user left. The remove
 * listener is handed to each pager adapter.
 */
package com.hp.newsstand.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hp.newsstand.R;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.util.NSUtil;
import com.hp.newsstand.views.StatefulViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPrintablesAdapter extends BaseAdapter {
	ArrayList<App> apps;
	MyPrintablesFragment fragment;
	MyPrintablesPagerAdapter.RemoveAppListener listener;
	/**
	 * App id to the most recent pager built for that app; entries are replaced, never removed.
	 */
	final HashMap<String, StatefulViewPager> pagerStateMap;
	
	public MyPrintablesAdapter(ArrayList<App> apps, MyPrintablesFragment fragment, MyPrintablesPagerAdapter.RemoveAppListener listener) {
		this.apps = apps;
		this.fragment = fragment;
		this.listener = listener;
		pagerStateMap = new HashMap<>();
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public App getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// convertView is ignored and a new row inflated each time, so every bind also builds a new
		// pager and adapter.
		convertView = inflater.inflate(R.layout.my_printables_list_item, parent, false);
		
		final StatefulViewPager viewPager = (StatefulViewPager) convertView.findViewById(R.id.view_pager);
		// Gives each pager its own id, since every inflated row would otherwise carry the same
		// view_pager id.
		viewPager.setId(NSUtil.generateViewId());
		App app = apps.get(position);
		final MyPrintablesPagerAdapter adapter = new MyPrintablesPagerAdapter(fragment, app, position, viewPager, listener, convertView);
		viewPager.setAdapter(adapter);
		// Copies the page index from the previous pager for this app, so a row left on page 2
		// opens on page 2 when rebuilt.
		if (pagerStateMap.containsKey(app.getAppId())) {
			final StatefulViewPager oldViewPager = pagerStateMap.get(app.getAppId());
			viewPager.setCurrentItem(oldViewPager.getCurrentItem());
		}
		// Stored after restoring so the next bind for this app reads from this pager.
		pagerStateMap.put(app.getAppId(), viewPager);
		return convertView;
	}
}
