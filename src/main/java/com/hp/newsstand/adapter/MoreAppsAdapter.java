/*
 * Fills a list with the controller's other apps, one row per HPApp showing its name and a
 * network-loaded icon. The MoreApps object is fetched once in the constructor for getCount and
 * getItem. getView asks the controller again on each bind, so both must describe the same list for
 * positions to line up.
 */
package com.hp.newsstand.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.controller.MoreAppsController;
import com.hp.newsstand.model.HPApp;
import com.hp.newsstand.model.MoreApps;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.util.NSUtil;

public class MoreAppsAdapter extends BaseAdapter {

    Fragment fragment;
    MoreAppsController controller;
    MoreApps apps;
    ImageLoader imageLoader;

    public MoreAppsAdapter(Fragment fragment, MoreAppsController controller) {
        this.fragment = fragment;
        this.controller = controller;
        apps = controller.getMoreApps();
        // One loader per adapter over the app-wide request queue and the NSLruImageCache instance.
        imageLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(), NSLruImageCache.getInstance());
    }

    @Override
    public int getCount() {
        return apps.getApps().size();
    }

    @Override
    public HPApp getItem(int i) {
        return apps.getApps().get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            convertView = inflater.inflate(R.layout.more_app_item, viewGroup, false);
            // Font is applied only on inflation, since recycled rows already carry it.
            NSUtil.applyFont(convertView);
        }
        MoreApps apps = controller.getMoreApps();
        HPApp app = apps.getApps().get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.more_app_name);
        textView.setText(app.getName());
        NetworkImageView networkImageView = (NetworkImageView) convertView.findViewById(R.id.app_icon);
        // The launcher icon shows while loading and when the icon request fails.
        networkImageView.setDefaultImageResId(R.drawable.ic_launcher);
        networkImageView.setErrorImageResId(R.drawable.ic_launcher);
        // On a recycled view this replaces the previous row's image request with this app's icon.
        networkImageView.setImageUrl(app.getIcon(), imageLoader);
        return convertView;
    }


}
