/*
 * Builds the catalog list: one row per category, each row holding a horizontal pager of that
 * category's apps, with an optional recommendation row placed first. The constructor drops
 * categories without apps, picks the recommendation type from whether a default printer is saved
 * and builds the row list through changeRecommendation. holders maps row positions to their last
 * ViewHolder, so a row rebuilt after scrolling keeps its pager page. Tapping a category opens
 * CategoryActivity, and swipes send analytics events.
 */
package com.hp.newsstand.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.CategoryActivity;
import com.hp.newsstand.model.CatalogBind;
import com.hp.newsstand.model.CategoryBind;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSUtil;
import com.hp.newsstand.views.StatefulViewPager;

import java.util.ArrayList;

public class CatalogListAdapter extends BaseAdapter {

    CatalogBind catalogBind;

    /**
     * Keyed by row position; cleared whenever the recommendation row changes, since positions then
     * shift.
     */
    SparseArray<ViewHolder> holders = new SparseArray<ViewHolder>();
    ArrayList<CategoryBind> list;
    Boolean hasRecommendation = false;
    FragmentActivity activity;

    public CatalogListAdapter(FragmentActivity activity, CatalogBind catalogBind) {
        this.activity = activity;
        this.catalogBind = catalogBind;
        Printer printer = NSApplication.getInstance().getPreferences().getDefaultPrinter();
        // A saved default printer selects recommendations for printer owners, otherwise those for
        // users without one.
        CatalogBind.RecommendationType type = printer != null ? CatalogBind.RecommendationType.WITH_PRINTER : CatalogBind.RecommendationType.NO_PRINTER;
        // Runs before the row list is copied, so empty categories never become rows; it changes
        // the catalog's own list.
        removeEmptyCategories(catalogBind.getCategories());
        hasRecommendation = catalogBind.hasRecommendation(type);
        changeRecommendation(type);
    }

    private void removeEmptyCategories(ArrayList<CategoryBind> categoryList) {
        int size = categoryList.size();
        // Walks backward so removing a category does not shift the ones still to be checked.
        for (int idx = size - 1; idx >= 0; idx--) {
            CategoryBind currentCategory = categoryList.get(idx);
            if (currentCategory.getApps().size() <= 0) {
                //if for some reason a category doesnt have any apps on it, remove it.
                categoryList.remove(currentCategory);
            }
        }

    }

    /**
     * Rebuilds the rows from a copy of the categories, putting the recommendation at index 0. If
     * the requested type has none, the flag is cleared so row 0 is drawn as an ordinary category.
     * Saved pager pages are dropped because every row moves by one position.
     */
    public void changeRecommendation(CatalogBind.RecommendationType recommendation) {
        list = new ArrayList<>(catalogBind.getCategories());
        if (hasRecommendation) {
            CategoryBind categoryRecommendation = catalogBind.getRecommendation(recommendation);
            if (categoryRecommendation != null) {
                list.add(0, categoryRecommendation);
            } else {
                hasRecommendation = false;
            }
            holders.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not looked up by item or id; getView reads list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        CategoryBind category = list.get(position);
        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own pager and adapter.
        ViewHolder holder = new ViewHolder();
        View rowView;
        // The recommendation row has a fixed title and no click area, so it does not open a
        // category.
        if (position == 0 && hasRecommendation) {
            rowView = activity.getLayoutInflater().inflate(R.layout.recommendation_catalog, container, false);
            holder.name = (TextView) rowView.findViewById(R.id.tv_name);
            holder.name.setText(R.string.printables_recomended_printables);
        } else {
            rowView = activity.getLayoutInflater().inflate(R.layout.catalog_list_item, container, false);
            holder.clickArea = rowView.findViewById(R.id.ll_category);
            holder.clickArea.setOnClickListener(new CategoryClickListener(category));
            holder.name = (TextView) rowView.findViewById(R.id.tv_name);
            holder.name.setText(category.getName());
        }
        holder.pager = (StatefulViewPager) rowView.findViewById(R.id.view_pager);
        // Gives every row's pager a unique id, so the fragments of one row are placed in that
        // pager and not in another built from the same layout.
        holder.pager.setId(NSUtil.generateViewId());
        holder.pager.setOnPageChangeListener(new CategoryPageChangeListener(category));

        CatalogCategoryPagerAdapter pagerAdapter = new CatalogCategoryPagerAdapter(activity.getSupportFragmentManager(),
                                                                                   category);
        holder.pager.setAdapter(pagerAdapter);
        //if there are less than 3 elements on a category, gallery shouldn't scroll
        if (category.getApps().size() < 3) {
            // With fewer than three apps, everything fits in one screen at a third of the width
            // each; for example, two apps fill two thirds.
            holder.pager.setPagingEnabled(false);
        }
        // If we've already seen this category before set the pager accordingly
        if (holders.get(position) != null) {
            // Copies the page from the previous holder at this position before that holder is
            // replaced below.
            ViewHolder existingItem = holders.get(position);
            holder.pager.setCurrentItem(existingItem.pager.getCurrentItem());
        }
        holders.put(position, holder);
        NSUtil.applyFont(rowView);
        return rowView;
    }

    public class CategoryClickListener implements View.OnClickListener {

        CategoryBind category;

        public CategoryClickListener(CategoryBind category) {
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            // Logs the category name under the all-printables screen before opening the category.
            NSAnalytics.sendEvent(NSAnalytics.PiwikScreen.AllPrintables, "Catalog", "Click Category", category.getName());
            Intent intent = new Intent(activity, CategoryActivity.class);
            intent.putExtra("category", category);
            activity.startActivity(intent);
        }
    }

    /**
     * clickArea is set only for ordinary category rows, not the recommendation row.
     */
    public class ViewHolder {

        public StatefulViewPager pager;
        public TextView name;
        public View clickArea;
    }

    /**
     * This listens to the Gallery that horizontally scrolls in the catalog list
     * and sends a piwik event for this scroll to this category
     */
    public class CategoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private CategoryBind category;

        public CategoryPageChangeListener(CategoryBind category) {
            this.category = category;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Settling follows a release or fling, so one event is sent per swipe instead of one
            // per scroll step.
            if (ViewPager.SCROLL_STATE_SETTLING == state) {
                NSAnalytics.sendEvent(NSAnalytics.PiwikScreen.AllPrintables, "Catalog", "Horizontal Swipe", this.category.getName());
            }
        }

    }
}
