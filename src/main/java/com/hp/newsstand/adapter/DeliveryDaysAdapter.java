/*
 * Shows a checklist of day names and tracks which are ticked, never letting the last ticked day be
 * unticked by a click. configureRows must run first: it sets the names, creates one
 * InfoRowDeliveryDays per row and maps each name to its position in dayPositions. selectItems then
 * applies initial choices and clicks toggle rows in getView. getSelectedDays maps ticked positions
 * back to names and, through the activity's daysServerIndexes, to the values it returns.
 */
package com.hp.newsstand.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.DeliveryDaysActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeliveryDaysAdapter extends BaseAdapter {

    /**
     * Day name to row position, reversed by getKeyFromHashMap; with a repeated name only the last
     * position keeps a key.
     */
    private final HashMap<String, Integer> dayPositions;
    /**
     * One state object per row, in the same order as data.
     */
    ArrayList<InfoRowDeliveryDays> infoData;
    String[] data;
    private DeliveryDaysActivity activity;

    public DeliveryDaysAdapter(DeliveryDaysActivity activity) {
        this.activity = activity;
        dayPositions = new HashMap<>();
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rowView = inflater.inflate(R.layout.item_delivery_days, parent, false);
        }
        TextView textView = (TextView) rowView.findViewById(R.id.tvContent);
        textView.setText(data[position]);
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chbContent);

        // Row and checkbox get the same toggle so a tap on either changes the state once; the
        // checkbox is then reset from infoData on rebind.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked row short-circuits and becomes true. A ticked row becomes false when
                // two or more are ticked; when it is the only one, isTheLastItemChecked returns
                // true, shows the toast, and the row stays true.
                infoData.get(position).isClicked = !(infoData.get(position).isClicked && !isTheLastItemChecked());
                // The value sent to analytics comes from position to day name to the activity's
                // server index.
                activity.sendAnalyticsEvent("Changed", activity.performIntToDayOfWeekConversion((activity.daysServerIndexes.get(getKeyFromHashMap(dayPositions, position)))));
                notifyDataSetChanged();
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoData.get(position).isClicked = !(infoData.get(position).isClicked && !isTheLastItemChecked());
                activity.sendAnalyticsEvent("Changed", activity.performIntToDayOfWeekConversion((activity.daysServerIndexes.get(getKeyFromHashMap(dayPositions, position)))));
                notifyDataSetChanged();
            }
        });

        // Checkbox state is always reset from infoData because the view may be recycled from
        // another row.
        if (infoData.get(position).isClicked) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return rowView;
    }

    /**
     * Counts ticked rows, returning true and also showing the minimum-day toast when fewer than
     * two are ticked.
     */
    public boolean isTheLastItemChecked() {
        int count = 0;
        for (InfoRowDeliveryDays infoDelivery : infoData) {
            if (infoDelivery.isClicked) {
                count++;
            }
        }

        if (count < 2) {
            NSApplication application = NSApplication.getInstance();
            Toast.makeText(application, application.getString(R.string.settings_delivery_days_msg_minimum_day), Toast.LENGTH_SHORT).show();
        }

        return (count < 2);
    }

    /**
     * Returns one value per ticked row, in row order.
     */
    public ArrayList<Integer> getSelectedDays() {
        ArrayList<Integer> indexes = new ArrayList<>();

        for (InfoRowDeliveryDays infoDelivery : infoData) {
            if (infoDelivery.isClicked) {
                indexes.add(activity.daysServerIndexes.get(getKeyFromHashMap(dayPositions, infoDelivery.index)));
            }
        }
        return indexes;
    }

    /**
     * Linear reverse lookup giving the first key whose value equals value, or null when none does.
     */
    public String getKeyFromHashMap(HashMap<String, Integer> map, Integer value) {
        String strKey = null;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                strKey = entry.getKey();
                break;
            }
        }
        return strKey;
    }

    /**
     * Toggles rather than sets, so it expects rows to start unticked as configureRows leaves them;
     * names not in dayPositions are ignored, and a name given twice ends unticked.
     */
    public void selectItems(String[] selectedDays) {
        for (String selectedDay : selectedDays) {
            Integer value = dayPositions.get(selectedDay);
            if (value != null) {
                int position = value;
                infoData.get(position).isClicked = !infoData.get(position).isClicked;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds row state with every day unticked; dayPositions keeps entries from earlier calls
     * unless the same name overwrites them.
     */
    public void configureRows(String[] daysOfTheWeek) {
        data = daysOfTheWeek;
        infoData = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            infoData.add(new InfoRowDeliveryDays(false, i));
            dayPositions.put(data[i], i);
        }

    }

    private class InfoRowDeliveryDays {
        public int index;
        public boolean isClicked = false;

        public InfoRowDeliveryDays(boolean isClicked, int index) {
            this.index = index;
            this.isClicked = isClicked;
        }
    }
}
