/*
 * Detail screen for one HPApp read from the HP_APP serializable extra. It shows the name,
 * provider, icon and a collapsible description, an install button, and a pager of sample images
 * when there are any. The description starts capped at 5 lines. A one-shot layout listener shows
 * the more/less toggle only when the text runs past 5 lines, and the toggle switches maxLines
 * between 5 and 8. The activity passes itself to the sample adapter, and its onClick opens a
 * zoomable preview at the index stored in the view's tag.
 */
package com.hp.newsstand.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.adapter.FitImageScrollPageAdapter;
import com.hp.newsstand.model.HPApp;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.views.StatefulViewPager;

public class MoreAppsDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String HP_APP = "HP_APP";
    private HPApp app;
    private TextView appDescription;
    private TextView moreLess;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Uses the application's shared request queue and the LRU image cache for the icon.
        ImageLoader imgLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(), NSLruImageCache.getInstance());
        setContentView(R.layout.activity_more_apps_detail);

        Intent intent = getIntent();
        // The extra is required: the lines below dereference app directly.
        app = (HPApp) intent.getSerializableExtra(HP_APP);

        TextView appName = (TextView) findViewById(R.id.tv_app_name);
        appName.setText(app.getName());
        TextView appProvider = (TextView) findViewById(R.id.tv_provider);
        appProvider.setText(app.getProvider());

        moreLess = (TextView) findViewById(R.id.tv_more_less);
        moreLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A duration of 0 makes the maxLines change happen at once.
                int duration = 0;
                // State is read from the label: if it shows "more" (ignoring case), the text is
                // collapsed, so it expands to 8 lines and the label becomes "less"; otherwise it
                // collapses back to 5.
                if (moreLess.getText().toString().equalsIgnoreCase(getString(R.string.more))) {
                    moreLess.setText(R.string.less);
                    // ObjectAnimator drives the "maxLines" property through TextView.setMaxLines.
                    ObjectAnimator anim = ObjectAnimator.ofInt(appDescription, "maxLines", 8);
                    anim.setDuration(duration);
                    anim.start();
                } else {
                    moreLess.setText(R.string.more);
                    ObjectAnimator anim = ObjectAnimator.ofInt(appDescription, "maxLines", 5);
                    anim.setDuration(duration);
                    anim.start();
                }
            }
        });

        // Assigned after the click listener above is created; this is fine because the listener
        // reads the field only when clicked.
        appDescription = (TextView) findViewById(R.id.tv_app_description);
        // Trimming keeps leading or trailing blank lines from counting toward the 5-line
        // threshold.
        appDescription.setText(app.getDescription().trim());
        appDescription.setMaxLines(5);

        appDescription.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs at the first layout; 7 lines shows the toggle labelled "more",
                        // while 5 or fewer lines hides it.
                        if (appDescription.getLineCount() > 5) {
                            moreLess.setVisibility(View.VISIBLE);
                            moreLess.setText(R.string.more);
                        } else {
                            moreLess.setVisibility(View.GONE);
                        }

                        // Removing itself makes the check run only once; the removal method has a
                        // different name before Jelly Bean.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            appDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            appDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        NetworkImageView icon = (NetworkImageView) findViewById(R.id.iv_thumb);
        icon.setImageUrl(app.getIcon(), imgLoader);
        icon.setDefaultImageResId(R.drawable.ic_launcher);
        icon.setErrorImageResId(R.drawable.ic_launcher);

        Button btnInstall = (Button) findViewById(R.id.btn_install);
        btnInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NSAnalytics.sendEvent(getPiwikScreen(), "More Apps", "Install", app.getName());
                // With no URL the tap is logged to analytics but does nothing else.
                if (app.getUrl() != null) {
                    try {
                        // Takes the text after the first "=" as the package, e.g.
                        // "...details?id=com.example.app" gives "com.example.app". A URL without
                        // "=" throws an index exception, and that lands in the fallback below.
                        String appPackageName = app.getUrl().split("=")[1];
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (RuntimeException runtimeException) {
                        // Also reached if no activity can open the market URI, since that failure
                        // is a RuntimeException too; the raw URL is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
                    }
                }
            }
        });

        // The pager gets an adapter only when the sample list is non-null and non-empty.
        if (app.getSamples() != null && app.getSamples().size() > 0) {
            FitImageScrollPageAdapter adapter = new FitImageScrollPageAdapter(getSupportFragmentManager(), app.getSamples(), this);
            StatefulViewPager viewPager = (StatefulViewPager) findViewById(R.id.view_pager);
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.MoreHPAppsDetail;
    }

    @Override
    public void onClick(View v) {
        Intent fullPage = new Intent(this, ZoomAblePreviewActivity.class);
        fullPage.putStringArrayListExtra("images_urls", app.getSamples());
        fullPage.putExtra("piwikScreen", NSAnalytics.PiwikScreen.MoreAppsSamples);

        // Defaults to 0. If the tag is null or not a number, finally still stores the index but
        // the exception propagates, so startActivity is reached only for a numeric tag.
        int selectedIndex = 0;
        try {
            selectedIndex = Integer.valueOf(v.getTag().toString());
        } finally {
            fullPage.putExtra("index", selectedIndex);
        }
        startActivity(fullPage);
        // Replaces the default transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
