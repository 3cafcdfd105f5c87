/*
 * Screen with a checkbox, a continue button, a linear layout and a title, all driven by
 * SunsetController through the getters. onCreate applies NSTheme, inflates the layout, creates the
 * controller, wires the views and then calls controller.create().
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.SunsetController;

public class SunsetActivity extends FragmentActivity {

    private Button mBtContinue;
    private CheckBox mCheckBox;
    private LinearLayout mSunSetLinearLayout;
    private TextView mSunsetTitle;
    private SunsetController controller;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, since only views inflated afterwards use
        // it.
        setTheme(R.style.NSTheme);

        setContentView(R.layout.activity_sunset);
        // Set before setupViews, because setupViews makes the controller the continue button's
        // click listener.
        setController(new SunsetController(this));
        setupViews();
        controller.create();
    }


    public void setupViews() {
        mCheckBox = (CheckBox) findViewById(R.id.sunset_checkbox);
        mBtContinue = (Button) findViewById(R.id.sunset_bt_continue);
        mSunSetLinearLayout = (LinearLayout) findViewById(R.id.sunset_linear_layout);
        mSunsetTitle = (TextView) findViewById(R.id.tv_sunset_title);

        mBtContinue.setOnClickListener(controller);
    }

    void setController(SunsetController controller) {
        this.controller =  controller;
    }

    public CheckBox getSunsetCheckBox() {
        return mCheckBox;
    }

    public Button getSunsetButton() {
        return mBtContinue;
    }

    public ViewGroup getSunsetLinearLayout() {
        return mSunSetLinearLayout;
    }

    public TextView getSunsetTitle() {
        return mSunsetTitle;
    }
}
