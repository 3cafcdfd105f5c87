/*
 * Shows the list of printers: it inflates a list, a flipper, an add-printer view, a retry view and
 * an error label, and leaves their behaviour to a controller that also receives local broadcasts.
 * It works with the default-printer panel through broadcasts. Attaching tells the panel to use its
 * big layout, destroying the view tells it to go back to normal, and destroying the fragment sends
 * PRINTERS_ON_DESTROY. The controller hears default-printer changes, request progress, errors and
 * add-printer requests only between onCreateView and onDestroyView.
 */
package com.hp.newsstand.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.PrintersFragmentController;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSUtil;

public class PrintersFragment extends Fragment implements
        NSAnalytics.GAScreenInterface {

    /**
     * Action names; PrinterDefaultFragment registers for the first two, as well as for
     * DEFAULT_PRINTER_CHANGED and NO_PRINTERS_IN_ACCOUNT.
     */
    public static final String USE_BIG_PRINTER_FRAGMENT = "use_big_printer_fragment";
    public static final String USE_NORMAL_PRINTER_FRAGMENT = "use_normal_printer_fragment";
    public static final String DEFAULT_PRINTER_CHANGED = "default_printer_changed";
    public static final String PRINTERS_ON_DESTROY = "PRINTERS_ON_DESTROY";
    public static final String NO_PRINTERS_IN_ACCOUNT = "NO_PRINTERS_IN_ACCOUNT";

    /**
     * One controller per fragment instance, reused when the view is recreated and registered again
     * each time.
     */
    PrintersFragmentController controller = new PrintersFragmentController(this);

    ListView listView;
    View addPrinterView;
    ViewFlipper viewFlipper;
    View retry;
    TextView errorLogTV;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_printers, container,false);
        listView = (ListView) view.findViewById(R.id.printers_list_view);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.printer_main_flipper);
        addPrinterView = view.findViewById(R.id.add_printer);
        retry = view.findViewById(R.id.retry);
        errorLogTV = (TextView) view.findViewById(R.id.tv_error_log);

        //register the controller to broadcast receiver
        // Registered with each new view, as onDestroyView unregisters it.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.registerReceiver(controller, new IntentFilter(PrinterDefaultFragment.DEFAULT_PRINTER_CHANGED));
        manager.registerReceiver(controller, new IntentFilter("error_response"));
        manager.registerReceiver(controller, new IntentFilter("request_in_progress"));
        manager.registerReceiver(controller, new IntentFilter("request_finished"));
        manager.registerReceiver(controller, new IntentFilter("add_new_printer"));

        // Runs after the receivers are registered and all views are found, so the controller can
        // read them through the getters.
        controller.createView();

        // Applies to the whole inflated tree, after the controller has filled it.
        NSUtil.applyFont(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        NSAnalytics.sendView(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        // Sent on every attach, before this fragment has a view, so a listening default-printer
        // panel switches to its big layout while this screen is shown.
        Intent intent = new Intent(USE_BIG_PRINTER_FRAGMENT);
        manager.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller cleans up before the normal-layout broadcast goes out and before it stops
        // receiving.
        controller.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(USE_NORMAL_PRINTER_FRAGMENT));
        // Removes every registration made in onCreateView, so the next view's registrations do not
        // add to old ones.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(controller);
    }

    @Override
    public void onDestroy() {
        // Sent before super.onDestroy, while getActivity still returns the activity.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(PRINTERS_ON_DESTROY));
        super.onDestroy();
    }

    public ListView getListView() {
        return listView;
    }

    public View getAddPrinterView() {
        return addPrinterView;
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public View getRetry() {
        return retry;
    }

    public TextView getErrorLogTV() {
        return errorLogTV;
    }

    @Override
    public NSAnalytics.PiwikScreen getPiwikScreen() {
        return NSAnalytics.PiwikScreen.Printer;
    }

    @Override
    public String getExtraInfo() {
        return null;
    }
}
