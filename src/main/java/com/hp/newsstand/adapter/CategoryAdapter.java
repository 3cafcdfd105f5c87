/*
 * Shows the apps of one category and filters them by a search text. queryList holds the rows on
 * screen: at first the full list, then, after setQuery, only apps whose name or long description
 * contains the query in any letter case. spanIt greys the first match in each shown name and
 * description. As the list's item click listener, it opens QuickViewActivity with the tapped app
 * and sends an analytics event.
 */
package com.hp.newsstand.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    final ArrayList<App> list;
    FragmentActivity activity;
    ImageLoader imageLoader;
    String currentQuery = "";
    ArrayList<App> queryList;

    public CategoryAdapter(ArrayList<App> list, FragmentActivity activity) {
        this.list = list;
        this.activity = activity;
        // Images load through the application's shared request queue and the shared LRU cache.
        imageLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(), NSLruImageCache.getInstance());
        // Until a query is set, the shown list is the same object as the full list.
        queryList = list;
    }

    @Override
    public int getCount() {
        return queryList.size();
    }

    @Override
    public App getItem(int position) {
        return queryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        App appItem = queryList.get(position);
        View rowView;
        // A new row gets its holder stored as the tag once; recycled rows reuse it, so the fields
        // below are reset on every bind.
        if (convertView == null) {
            rowView = LayoutInflater.from(NSApplication.getInstance()).inflate(R.layout.category_list_item, container, false);
            ViewHolder holder = new ViewHolder();
            holder.printableImage = (NetworkImageView) rowView.findViewById(R.id.iv_thumb);
            // The launcher icon is shown while an image loads and when it fails.
            holder.printableImage.setDefaultImageResId(R.drawable.ic_launcher);
            holder.printableImage.setErrorImageResId(R.drawable.ic_launcher);
            holder.printableDescription = (TextView) rowView.findViewById(R.id.tv_printable_description);
            holder.printableName = (TextView) rowView.findViewById(R.id.tv_printable_name);
            NSUtil.applyFont(rowView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.printableImage.setImageUrl(appItem.getIcon(), imageLoader);
        holder.printableName.setText(spanIt(appItem.getName()));
        if (appItem.getLongDescription() != null) {
            holder.printableDescription.setText(spanIt(appItem.getLongDescription()));
        } else {
            // Cleared so a recycled row does not keep the previous app's description.
            holder.printableDescription.setText(null);
        }

        return rowView;
    }

    /**
     * Stores the query in lower case for spanIt, then keeps each app whose name or description
     * contains it in any case; for example, "cat" keeps "Cat Mask". An empty query keeps every
     * app.
     */
    public void setQuery(String query) {
        currentQuery = query.toLowerCase();
        queryList = new ArrayList<>();
        for (App printable : list) {
            if(printable.getName().toLowerCase().contains(query.toLowerCase())
                    || (printable.getLongDescription() != null
                        && printable.getLongDescription().toLowerCase().contains(query.toLowerCase()))) {
                queryList.add(printable);
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Finds the first occurrence of the lower-cased query: for "ma" in "Cat Mask" the start is 4
     * and the end is 6, and that range is coloured. No match returns plain text.
     */
    protected SpannableString spanIt(String stringBeingSpanned) {
        int startIndex = stringBeingSpanned.toLowerCase().indexOf(currentQuery);
        int endIndex = startIndex + currentQuery.length();
        SpannableString spannableString = new SpannableString(stringBeingSpanned);
        if (startIndex > -1) {
            int color = NSApplication.getInstance().getResources().getColor(R.color.alpha_50_black);
            spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 0);
        }
        return spannableString;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from queryList so the position matches the filtered rows.
        App app = queryList.get(position);
        CategoryAdapter.ViewHolder categoryViewHolder = (CategoryAdapter.ViewHolder) view.getTag();
        // The event uses the name text shown in the tapped row.
        String printableName = categoryViewHolder.printableName.getText().toString();
        //send clicked printable events
        NSAnalytics.sendEvent(NSAnalytics.PiwikScreen.Category, "Category", "Click Printable", printableName, printableName);
        Bundle bundle = new Bundle();
        // QuickViewActivity receives the app under the "app" key.
        bundle.putSerializable("app", app);
        Intent intent = new Intent(activity, QuickViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public class ViewHolder {
        public NetworkImageView printableImage;
        public TextView printableDescription;
        public TextView printableName;
    }


}
