/*
 * Hosts a ContentSectionsFragment that receives the intent extras as its arguments, with the
 * default printer's name shown above it. Leaving is blocked until the fragment has at least one
 * section. Until then, back presses are ignored and the up button is not passed on.
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.TextView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.fragment.ContentSectionsFragment;
import com.hp.newsstand.util.NSAnalytics;

public class ContentSectionsActivity extends BaseFragmentActivity {
	public static final String EXTRA_APP = "extra_app";
	public static final String EXTRA_SUBSCRIPTION = "extra_subscription";
	public static final int REQUEST_CODE = 200;
	final ContentSectionsFragment fragment = new ContentSectionsFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_default_printer);
		TextView defaultPrinter = (TextView) findViewById(R.id.tv_default_printer);
		defaultPrinter.setText(NSApplication.getInstance()
				.getPreferences().getDefaultPrinter().getName());

		fragment.setArguments(getIntent().getExtras());

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.ContentSections;
	}

	@Override
	public void onBackPressed() {
		if (fragment.hasAtLeastOneSection()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than home is reported as handled and does nothing.
		return item.getItemId() == android.R.id.home && fragment.hasAtLeastOneSection() ? super.onOptionsItemSelected(item) : true;
	}

	@Override
	public void finish() {
		// The fragment must set the result before super.finish, or the result would not reach the
		// caller.
		fragment.setResult(this);
		super.finish();
	}

}
