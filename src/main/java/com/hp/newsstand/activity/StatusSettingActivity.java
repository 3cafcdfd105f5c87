/*
 * Hosts a StatusSettingsFragment for the default printer. The activity shows the printer's name
 * from preferences, passes the intent's extras to the fragment as arguments, and places it in the
 * container. On finish, the fragment sets the result on this activity before it closes.
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.fragment.StatusSettingsFragment;
import com.hp.newsstand.util.NSAnalytics;

/**
 * @see StatusSettingsFragment
 */
public class StatusSettingActivity extends BaseFragmentActivity {

    public static final String EXTRA_APP = "extra_app";
    /**
     * Created with the activity and final, so finish() talks to the same instance that was added
     * to the container.
     */
    final StatusSettingsFragment fragment = new StatusSettingsFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_default_printer);
        
        TextView tvPrinterName = (TextView) findViewById(R.id.tv_default_printer);
        // getDefaultPrinter() is dereferenced directly, so a default printer must be stored before
        // this screen opens.
        tvPrinterName.setText(NSApplication.getInstance().getPreferences().getDefaultPrinter().getName());

        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);

        transaction.commit();
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.Status;
    }

    @Override
    public void finish() {
        // A result must be set before super.finish for the caller to receive it, so the fragment
        // writes it first.
        fragment.setResult(this);
        super.finish();
    }
}
