/*
 * Shows the default-printer panel (name, email, icon and a switcher inside a flipper) and gives
 * every state change to a controller that is also a broadcast receiver. While attached, the
 * controller listens on the local broadcast manager for the printers screen's events (big or
 * normal layout, default changed, no printers) and for add-printer, app-not-supported and
 * leaving-quick-view signals. Views are looked up in onCreateView, and the controller fills them
 * in onViewCreated through the getters. Detaching unregisters the receiver and then notifies the
 * controller.
 */
package com.hp.newsstand.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.android.volley.toolbox.NetworkImageView;
import com.hp.newsstand.R;
import com.hp.newsstand.controller.PrinterDefaultFragmentController;

public class PrinterDefaultFragment extends Fragment {
    /**
     * A different action string from PrintersFragment.DEFAULT_PRINTER_CHANGED: PrintersFragment's
     * controller listens for this one, while this panel listens for the printers screen's
     * constant.
     */
    public static final String DEFAULT_PRINTER_CHANGED = "default_changed_printer_default";

    /**
     * Index of a flipper child, so its meaning depends on the order of children in the layout.
     */
    public static final int FLIPPER_BIG_CONTENT = 2;

    /**
     * Created with the fragment, so it exists in onAttach, before any view does.
     */
    PrinterDefaultFragmentController controller = new PrinterDefaultFragmentController(this);

    TextView defaultPrinter;
    ViewFlipper viewFlipper;

    View topFrameView;
    NetworkImageView icon;
    TextView defaultName;
    TextView defaultEmail;
    ViewSwitcher switcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        View view = inflater.inflate(R.layout.printer_default, container,
                false);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.main_flipper);
        defaultPrinter = (TextView) view.findViewById(R.id.tv_default_printer);
        topFrameView = view.findViewById(R.id.printer_top_frame);
        defaultName = (TextView) view.findViewById(R.id.tv_printer_name);
        icon = (NetworkImageView) view.findViewById(R.id.iv_printer_icon);
        defaultEmail = (TextView) view.findViewById(R.id.tv_printer_email);
        switcher = (ViewSwitcher) view.findViewById(R.id.switcher);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after every lookup in onCreateView, so the controller's getters return the inflated
        // views.
        controller.createView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration happens in onAttach, which comes before onCreateView, so broadcasts can
        // reach the controller before the view fields are set.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter(PrintersFragment.USE_BIG_PRINTER_FRAGMENT));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter(PrintersFragment.USE_NORMAL_PRINTER_FRAGMENT));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter(PrintersFragment.DEFAULT_PRINTER_CHANGED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter(PrintersFragment.NO_PRINTERS_IN_ACCOUNT));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter("add_new_printer"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter("app_not_supported_by_printer"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(controller, new IntentFilter("leaving_quick_view"));

    }

    /**
     * Passed straight to the controller; the fragment keeps no request state of its own.
     */
    public boolean hasDeliveredRequest() {
        return controller.hasDeliveredRequest();
    }

    @Override
    public void onDetach() {
        // One unregister call removes the controller from all seven actions registered in
        // onAttach; it runs before super.onDetach, while getActivity still returns the activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(controller);
        controller.onDetach();
        super.onDetach();
    }

    public TextView getDefaultPrinter() {
        return defaultPrinter;
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public View getTopFrameView() {
        return topFrameView;
    }

    public NetworkImageView getIcon() {
        return icon;
    }

    public TextView getDefaultName() {
        return defaultName;
    }

    public TextView getDefaultEmail() {
        return defaultEmail;
    }

    public ViewSwitcher getSwitcher() {
        return switcher;
    }


}
