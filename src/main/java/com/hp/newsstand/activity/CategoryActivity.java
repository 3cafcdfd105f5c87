/*
 * Lists the apps of one category passed in the launching intent. The adapter serves as both the
 * list adapter and the item-click handler, and the action bar takes the category name as its
 * title. Finishing sends a back-click analytics event tagged with that name.
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.hp.newsstand.R;
import com.hp.newsstand.adapter.CategoryAdapter;
import com.hp.newsstand.model.CategoryBind;
import com.hp.newsstand.util.NSAnalytics;

public class CategoryActivity extends BaseFragmentActivity {
	public static final String CATEGORY = "category";
	CategoryAdapter adapter;
	CategoryBind category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		// The intent must carry a CategoryBind under CATEGORY; without one, category is null and
		// the getApps call below throws.
		category = (CategoryBind) getIntent().getSerializableExtra(CATEGORY);
		adapter = new CategoryAdapter(category.getApps(),this);
		setupViews();
		getActionBar().setTitle(category.getName());
	}

	void setupViews(){
		ListView categoryListView = (ListView) findViewById(R.id.lv_category);
		categoryListView.setAdapter(adapter);
		categoryListView.setOnItemClickListener(adapter);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}	


	@Override
	public void finish() {
		super.finish();
		// Sent on every finish, whatever triggered it, not only on the back button.
		NSAnalytics.sendEvent(getPiwikScreen(), "Category", "Click Back", "",getExtraInfo());
	}

	@Override
	public NSAnalytics.PiwikScreen getPiwikScreen() {
		return NSAnalytics.PiwikScreen.Category;
	}
	
	@Override
	public String getExtraInfo() {
		return category.getName();
	}
}
