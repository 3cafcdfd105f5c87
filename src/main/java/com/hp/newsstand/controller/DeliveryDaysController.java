package com.hp.newsstand.controller;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.DeliveryDaysActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controller that wraps all business rules for the {@link DeliveryDaysActivity}
 * 
 */
public class DeliveryDaysController {

    DeliveryDaysActivity activity;

    /**
     * corresponding activity for this controller
     * 
     * @param activity instance
     */
    public DeliveryDaysController(DeliveryDaysActivity activity) {
        this.activity = activity;
    }

    /**
     * This method checks if the user has made any changes on Delivery Days
     * screen
     * 
     * @return true if the user changed something on screen. False otherwise
     */
    public boolean hasDataChanged() {

        // True when the adapter's current selection differs from the activity's selectedDays.
        return !activity.adapter.getSelectedDays().equals(activity.selectedDays);
    }

    /**
     * This method instantiate internal map with server indexes for days
     */
    public void configureMapping() {
        // days_of_the_week needs at least seven entries. Entry 6 maps to server index 1, and
        // entries 0 to 5 map to 2 to 7. Keys are localized names, so identical names would
        // overwrite each other.
        String[] daysOfTheWeek = NSApplication.getInstance().getResources()
                .getStringArray(R.array.days_of_the_week);
        activity.daysServerIndexes = new HashMap<String, Integer>();
        activity.daysServerIndexes.put(daysOfTheWeek[6], 1);
        activity.daysServerIndexes.put(daysOfTheWeek[0], 2);
        activity.daysServerIndexes.put(daysOfTheWeek[1], 3);
        activity.daysServerIndexes.put(daysOfTheWeek[2], 4);
        activity.daysServerIndexes.put(daysOfTheWeek[3], 5);
        activity.daysServerIndexes.put(daysOfTheWeek[4], 6);
        activity.daysServerIndexes.put(daysOfTheWeek[5], 7);
    }

    /**
     * This method gets a list of indexes and return an array of day names of
     * this indexes.
     * 
     * @param indexes selected indexes on screen
     * @return array of names of days
     */
    public String[] getArrayOfDaysFromIndexes(ArrayList<Integer> indexes) {
        ArrayList<String> list = new ArrayList<String>();
        // Each server index is turned back into its day name; output keeps input order, and an
        // empty list gives an empty array.
        for (Integer index : indexes) {
            list.add(activity.adapter.getKeyFromHashMap(activity.daysServerIndexes, index));
        }
        String[] updatedDays = new String[list.size()];
        return list.toArray(updatedDays);
    }
}
