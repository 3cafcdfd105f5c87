/*
 * Builds a two-page horizontal pager for a single App. Page 0 is a full-width row showing the
 * app's name, subscription state and icon. Page 1 is a narrower delete panel that hands the app to
 * a RemoveAppListener. getItem creates each page through a static factory that sets plain fields,
 * and instantiateItem copies those fields onto pages the fragment manager hands back, so a
 * restored page still has its loader, pager and listener. Only the Row keeps its App across
 * recreation, through its instance state bundle, and a null app gives the pager no pages.
 */
package com.hp.newsstand.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.util.NSUtil;
import com.hp.newsstand.views.StatefulViewPager;

public class MyPrintablesPagerAdapter extends FragmentStatePagerAdapter {
    
    /**
     * Called with the app, the list position given to the adapter's constructor (not a pager page
     * index), and the view the caller should animate.
     */
    public static interface RemoveAppListener {
        void remove(App app, int pos, View viewToAnimate);
    }

    MyPrintablesFragment fragment;
    App app;
    /**
     * Index of this row in the caller's list, passed through to Delete; it is unrelated to the
     * page index that getItem and getPageWidth receive.
     */
    int position;
    StatefulViewPager pager;
    RemoveAppListener listener;
    View viewToAnimate;
    ImageLoader imageLoader;
    

    public MyPrintablesPagerAdapter(MyPrintablesFragment fragment, App app, int position,
            StatefulViewPager pager, RemoveAppListener listener, View viewToAnimate) {
        super(fragment.getFragmentManager());
        this.fragment = fragment;
        this.position = position;
        this.pager = pager;
        this.listener = listener;
        this.viewToAnimate = viewToAnimate;
        // Each adapter gets its own ImageLoader, but every loader uses the application's request
        // queue and the singleton LRU image cache.
        imageLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(),
                NSLruImageCache.getInstance());
        this.app = app;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 is the row and any other index is the delete panel; getCount limits the indexes
        // to 0 and 1.
        return position == 0 ? Row.newRow(app, imageLoader, fragment, pager) : Delete.newDelete(app,
                fragment, this.position, listener, viewToAnimate);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the fragment manager recreated comes back without the fields newRow and newDelete
        // set, so they are handed to it again.
        Object page = super.instantiateItem(container, position);
        // Row's app is not reassigned here, because Row restores it from its saved instance state
        // in onCreateView.
        if (page instanceof Row) {
            Row row = (Row) page;
            row.imageLoader = imageLoader;
            row.fragment = fragment;
            row.pager = pager;
        } else if (page instanceof Delete) {
            Delete delete = (Delete) page;
            delete.app = app;
            delete.fragment = fragment;
            delete.position = this.position;
            delete.listener = listener;
            delete.viewToAnimate = viewToAnimate;
        }
        return page;
    }

    @Override
    public int getCount() {
        // No pages for a null app, so Row.onCreateView, which dereferences app, never runs without
        // one.
        return app != null ? 2 : 0;
    }
    
    @Override
    public float getPageWidth(int position) {
        // The delete page is a third of the pager's width, so swiping to it slides the row left by
        // that much and both stay visible; on a 900 px pager the panel is 300 px.
        return position == 0 ? 1f : 0.33333333f;
    }

    /**
     * Fields are set by newRow rather than by fragment arguments, so only app is carried across a
     * recreation, through onSaveInstanceState; instantiateItem hands a recreated row the others.
     */
    public static class Row extends Fragment implements View.OnClickListener {
        public static final String BUNDLE_KEY_APP = "app";
        MyPrintablesFragment fragment;
        App app;
        ImageLoader imageLoader;
        StatefulViewPager pager;

        public static Row newRow(App app, ImageLoader imageLoader, MyPrintablesFragment fragment,
                StatefulViewPager pager) {
            Row row = new Row();
            row.app = app;
            row.imageLoader = imageLoader;
            row.fragment = fragment;
            row.pager = pager;
            return row;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Replaces whatever newRow set with the App written by onSaveInstanceState, which is
            // how a recreated row gets its data back.
            if (savedInstanceState != null) {
                app = (App) savedInstanceState.getSerializable(BUNDLE_KEY_APP);
            }
            View itemView = inflater.inflate(R.layout.my_printables_item, container, false);
            itemView.setOnClickListener(this);
            TextView name = (TextView) itemView.findViewById(R.id.tv_name);
            TextView paused = (TextView) itemView.findViewById(R.id.tv_paused);
            NetworkImageView thumbView = (NetworkImageView) itemView.findViewById(R.id.iv_thumb);
            // The launcher icon shows until the URL loads and stays if the load fails.
            thumbView.setDefaultImageResId(R.drawable.ic_launcher);
            thumbView.setErrorImageResId(R.drawable.ic_launcher);

            name.setText(app.getShortName());
            
            // There are three states. Subscribed and paused shows the paused label over the paused
            // date, or fallback text when the date is null, in dark gray. Subscribed and not
            // paused shows the "on" label. Not subscribed shows the "off" label in dark gray.
            if (app.getSubscribed()) {
            	if (app.isPaused()){
					String pausedText = NSApplication.getInstance().getString(R.string.my_printables_lbl_paused_to);
					paused.setText(String.format("%s\n%s", pausedText,
							app.getPausedDate() != null ? app.getPausedDate()
									: "waiting deploy"));
						paused.setTextColor(getResources().getColor(
								R.color.ns_dark_gray));

                } else {
                    paused.setText(R.string.on_lbl);
                }                
            } else {
                paused.setTextColor(getResources().getColor(R.color.ns_dark_gray));
                paused.setText(R.string.my_printables_lbl_off);                
            }

            // The fetch goes through the shared loader, so an icon already in the LRU cache is
            // shown without another request.
            thumbView.setImageUrl(app.getIcon(), imageLoader);

            itemView.setOnClickListener(this);
            NSUtil.applyFont(itemView);
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // When the delete page is showing, a tap on the row only swipes back to page 0. Only
            // from page 0 does it log the event and open QuickViewActivity, passing the App under
            // the same key the row uses for its own state.
            if (pager.getCurrentItem() == 0) {
                NSAnalytics.sendEvent(fragment.getPiwikScreen(), "My Printables", "Settings",
                        app.getAppId());
                Bundle bundle = new Bundle();
                bundle.putSerializable(BUNDLE_KEY_APP, app);
                Intent intent = new Intent(fragment.getActivity(), QuickViewActivity.class);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            } else {
                pager.setCurrentItem(0, true);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable(BUNDLE_KEY_APP, app);
        }
    }

    /**
     * Keeps no saved state; its fields come only from newDelete or from the adapter's
     * instantiateItem.
     */
    public static class Delete extends Fragment {
        MyPrintablesFragment fragment;
        App app;
        int position;
        RemoveAppListener listener;
        View viewToAnimate;

        public static Delete newDelete(App app, MyPrintablesFragment fragment, int position,
                RemoveAppListener listener, View viewToAnimate) {
            Delete delete = new Delete();
            delete.app = app;
            delete.fragment = fragment;
            delete.position = position;
            delete.listener = listener;
            delete.viewToAnimate = viewToAnimate;
            return delete;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View delete = inflater.inflate(R.layout.my_printables_delete, container, false);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the view first means further taps on it are ignored while the
                    // listener removes the app, so remove fires once per panel.
                    v.setEnabled(false);
                    listener.remove(app, position, viewToAnimate);
                }
            });
            return delete;
        }
    }
}
