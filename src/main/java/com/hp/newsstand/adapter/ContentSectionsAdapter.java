/*
 * Backs a checkable list of a publication's sections, where tapping a row adds or removes that
 * section's id in a selection list shared with the caller. The list passed to the constructor is
 * edited in place, so the fragment reads the result through getSelectedSectionIds and isChanged.
 * Each bind in getView fills a recycled row and attaches a fresh ContentSectionsRowListener. That
 * listener keeps at least one section selected, caps the total at the publication's
 * getMaxSelectableSections, and shows a toast when either limit would be crossed.
 */
package com.hp.newsstand.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.fragment.ContentSectionsFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.Section;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSLruImageCache;
import com.hp.newsstand.views.CheckableRelativeLayout;

import java.util.ArrayList;

public class ContentSectionsAdapter extends BaseAdapter {

    ContentSectionsFragment fragment;
    App app;
    ArrayList<Section> sections;
    /**
     * Same list object the caller passed in; add and remove below change it directly, and ids are
     * compared ignoring case.
     */
    private ArrayList<String> selectedSectionIds;
    ImageLoader imageLoader;
    /**
     * Set on every row click, including clicks rejected by the minimum or maximum rule, so it
     * reports that a row was touched rather than that the selection differs.
     */
    private boolean changed = false;


    public ContentSectionsAdapter(ContentSectionsFragment fragment, App app, ArrayList<String> selectedSectionIds) {
        this.fragment = fragment;
        this.app = app;
        this.selectedSectionIds = selectedSectionIds;
        sections = app.getPublication().getSections();
        // One loader per adapter over the app-wide request queue and the NSLruImageCache instance,
        // used for every row icon.
        imageLoader = new ImageLoader(NSApplication.getInstance().getRequestQueue(), NSLruImageCache.getInstance());
    }

    /**
     * Created at bind time; the captured section and position make the click act on what the row
     * showed when it was last filled.
     */
    public class ContentSectionsRowListener implements View.OnClickListener {

        private Section section;
        private int position;

        public ContentSectionsRowListener(Section section, int position) {
            this.section = section;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // Send Piwik Analytics
            NSAnalytics.sendEvent(NSAnalytics.PiwikScreen.ContentSections,
                    fragment.getScreenName(),
                    "Changed",
                    section.getName());
            changed = true;
            // A selected section is removed and an unselected one is added.
            boolean check = isSectionSelected(section);

            if (check) {
                //If the minimum count of selected sections is 1 it can't be removed.
                if (selectedSectionIds.size() > 1) {
                    // Iterates over a copy so removing from the original does not throw
                    // ConcurrentModificationException, and removes every id that matches ignoring
                    // case.
                    for (String id : new ArrayList<String>(selectedSectionIds)) {
                        if (id.equalsIgnoreCase(section.getId())) selectedSectionIds.remove(id);
                    }
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_section);
                    checkBox.setChecked(false);
                    // Rebinds the visible rows so their checked state is read again from the
                    // shared id list.
                    ContentSectionsAdapter.this.notifyDataSetChanged();
                } else
                    Toast.makeText(NSApplication.getInstance(), fragment.getString(R.string.settings_content_sections_msg_minimum_section), Toast.LENGTH_SHORT).show();
            } else {
                // isEnabled ignores position and only compares the count to the maximum; with a
                // maximum of 3 and 3 already selected, this goes to the toast instead of adding.
                if (isEnabled(position)) {
                    selectedSectionIds.add(section.getId());
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_section);
                    checkBox.setChecked(true);
                    ContentSectionsAdapter.this.notifyDataSetChanged();
                } else {
                    int maxSections = app.getPublication().getMaxSelectableSections();
                    Toast.makeText(NSApplication.getInstance(), fragment.getString(R.string.settings_content_sections_msg_maximum_section, maxSections), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Same answer for every row: true while fewer ids are selected than allowed, e.g. max 5
        // with 4 selected gives true, with 5 gives false.
        return selectedSectionIds.size() < app.getPublication().getMaxSelectableSections();
    }

    public ArrayList<String> getSelectedSectionIds() {
        return selectedSectionIds;
    }

    public int getSelectedSectionCount(){
        // Returns zero when no list was given.
        return selectedSectionIds != null ? selectedSectionIds.size() : 0;
    }

    /**
     * Child views cached as the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        private TextView name;
        private TextView numberOfPages;
        private NetworkImageView icon;
        private CheckableRelativeLayout sectionRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Section section = sections.get(position);
        // Inflate and wire the holder only for new rows; default and error images are set once
        // here because they don't vary by section.
        if (convertView == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

            convertView = inflater.inflate(R.layout.content_sections_list, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_section_name);
            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.iv_section_icon);
            viewHolder.numberOfPages = (TextView) convertView.findViewById(R.id.tv_section_pages);
            viewHolder.icon.setDefaultImageResId(R.drawable.ic_launcher);
            viewHolder.icon.setErrorImageResId(R.drawable.ic_launcher);
            viewHolder.sectionRow = (CheckableRelativeLayout) convertView.findViewById(R.id.section_row);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.name.setText(section.getName());

        // Page counts arrive as strings, are parsed as floats and then truncated: "2.0" and "4.5"
        // give 2 and 4, shown as "2 - 4" plus the plural word. A non-numeric string throws
        // NumberFormatException.
        int minNumOfPages = (int) Float.parseFloat(section.getMinNumberOfPages());
        int maxNumOfPages = (int) Float.parseFloat(section.getMaxNumberOfPages());

        // Page text is only shown when the minimum is at least 1.
        if (minNumOfPages > 0) {
            if (maxNumOfPages > minNumOfPages) {
                viewHolder.numberOfPages.setText(String.format("%s - %s %s",
                        String.valueOf(minNumOfPages),
                        String.valueOf(maxNumOfPages),
                        fragment.getString(R.string.settings_content_sections_pages_plural)));
            } else {
                // When the maximum is not larger, only the minimum is shown, with the singular
                // word only when it is exactly 1.
                String pages = minNumOfPages == 1 ? fragment.getString(R.string.settings_content_sections_pages_singular) : fragment.getString(R.string.settings_content_sections_pages_plural);
                viewHolder.numberOfPages.setText(String.format("%s %s", String.valueOf(minNumOfPages), pages));
            }
        } else {
            // Clears page text left over from a recycled row.
            viewHolder.numberOfPages.setText(null);
        }
        // Checked state comes from the shared id list on each bind, not from whatever the recycled
        // view last showed.
        viewHolder.sectionRow.setChecked(isSectionSelected(section));

        // A new listener on each bind replaces the one a recycled row held for another position.
        convertView.setOnClickListener(new ContentSectionsRowListener(section, position));
        viewHolder.icon.setImageUrl(section.getIcon(), imageLoader);

        return convertView;

    }

    /**
     * Linear, case-insensitive search of the selected ids; returns false when the list is null.
     */
    public boolean isSectionSelected(Section section) {

        if (selectedSectionIds != null) {
            for (String id : selectedSectionIds) {
                if (id.equalsIgnoreCase(section.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isChanged() {
        return changed;
    }
}
