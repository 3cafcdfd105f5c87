/*
 * Adds nothing beyond inflating the printers layout and reporting Printer as its analytics screen.
 */
package com.hp.newsstand.activity;

import android.os.Bundle;

import com.hp.newsstand.R;
import com.hp.newsstand.util.NSAnalytics;

public class PrintersActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printers);
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.Printer;
    }
}
