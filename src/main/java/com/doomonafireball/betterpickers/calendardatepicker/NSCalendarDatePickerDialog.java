package com.doomonafireball.betterpickers.calendardatepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doomonafireball.betterpickers.R;

/**
 * The library's date picker reporting to its own listeners: the picked date once Done is clicked,
 * and every dismissal. The "header_title" argument (a string resource) is shown in the header.
 */
public class NSCalendarDatePickerDialog extends CalendarDatePickerDialog implements NSCalendarDatePickerController {

    public interface OnDateSetListener {
        void onDateSet(NSCalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static final String HEADER_TITLE = "header_title";

    OnDateSetListener onDateSetListener;
    OnDismissListener onDismissListener;
    boolean doneClicked;
    TextView headerView;

    public static NSCalendarDatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        final NSCalendarDatePickerDialog dialog = new NSCalendarDatePickerDialog();
        dialog.onDateSetListener = listener;
        // The library calls its listener only from the Done button, just before it dismisses.
        dialog.initialize(new CalendarDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialog picker, int y, int m, int d) {
                dialog.doneClicked = true;
                dialog.onDateSetListener.onDateSet(dialog, y, m, d);
            }
        }, year, monthOfYear, dayOfMonth);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        headerView = (TextView) view.findViewById(R.id.date_picker_header);
        showHeaderTitle();
        return view;
    }

    /**
     * The library writes the day of the week into the header on every change, so the title is
     * written again after it. Layouts for short screens have no header.
     */
    void showHeaderTitle() {
        if (headerView != null) {
            headerView.setText(getArguments().getInt(HEADER_TITLE));
        }
    }

    @Override
    public void onYearSelected(int year) {
        super.onYearSelected(year);
        showHeaderTitle();
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        super.onDayOfMonthSelected(year, month, day);
        showHeaderTitle();
    }

    public boolean isDoneClicked() {
        return doneClicked;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
