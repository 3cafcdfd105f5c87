/*
 * Shows the delivery-hour labels as single-choice rows and checks only the row whose position
 * equals selectedItem. setSelectedItem changes just the index, so a row shows the new check only
 * when getView runs for it again.
 */
package com.hp.newsstand.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.hp.newsstand.util.NSUtil;

/**
 * Single choice list of the delivery hours; the row at the selected position is checked.
 */
public class DeliveryTimeAdapter extends ArrayAdapter<String> {

    int selectedItem;

    public DeliveryTimeAdapter(Activity activity, int selectedItem, String[] labels) {
        super(activity, android.R.layout.simple_list_item_single_choice, labels);
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        // Only a freshly inflated row gets the font; a recycled convertView already has it.
        if (convertView == null) {
            NSUtil.applyFont(row);
        }
        // This is set on every call because a recycled row may still carry the check from another
        // position.
        row.setChecked(position == selectedItem);
        return row;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }
}
