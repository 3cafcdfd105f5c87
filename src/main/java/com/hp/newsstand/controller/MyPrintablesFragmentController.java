/*
 * Drives the list of apps set up on the default printer. It fetches that list for the printer
 * saved in preferences, then shows either the apps or one of three headers that fill the list: no
 * printer, no apps, or a request error. Listed local broadcasts cancel and restart the fetch, and
 * removing an app drops it from the list at once, collapses its row and sends a remove request,
 * putting the app back if that request fails. The global pause button opens a date picker whose
 * chosen day is sent as a pause request. onActivityCreated builds the headers the other methods
 * show and registers the receiver that destroyView unregisters.
 */
package com.hp.newsstand.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.doomonafireball.betterpickers.calendardatepicker.NSCalendarDatePickerDialog;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AddPrinterActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.adapter.MyPrintablesAdapter;
import com.hp.newsstand.adapter.MyPrintablesPagerAdapter;
import com.hp.newsstand.error.VolleyErrorHelper;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.fragment.PrinterDefaultFragment;
import com.hp.newsstand.model.App;
import com.hp.newsstand.model.MyPrintables;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.request.NSGlobalPauseRequest;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as receiver for local broadcasts, as the date picker's callback and as the global pause
 * button's click handler.
 */
public class MyPrintablesFragmentController extends BroadcastReceiver implements
    NSCalendarDatePickerDialog.OnDateSetListener, View.OnClickListener {
  public static final String FRAGMENT_DATE_PICKER = "fragment_date_picker";

  /**
   * Child indexes in the fragment's button switcher; onDateSet switches to BUTTON_PROGRESS after
   * starting the pause request.
   */
  public static final int CONTENT = 0;
  public static final int BUTTON_PROGRESS = 1;

  MyPrintablesFragment fragment;
  /**
   * Replaced by each successful response and then edited in place by remove and restoreAppsList;
   * the adapter is built over this same list, so edits show after notifyDataSetChanged.
   */
  ArrayList<App> apps = new ArrayList<App>();
  Printer defaultPrinter;
  /**
   * The latest apps fetch; requestIsActive and the pause button's state are judged from it, and
   * each new fetch cancels it first.
   */
  NSRequest<MyPrintables> request;
  View noPrintablesHeader;
  Button goToPrintables;
  Button addPrinter;
  View noPrinterHeader;
  View requestErrorHeader;
  TextView errorLogTV;
  /**
   * Null until the first successful response, so showNewHeader may set a null adapter.
   */
  MyPrintablesAdapter adapter;

  MyPrintablesListener myPrintablesListener = new MyPrintablesListener();

  public MyPrintablesFragmentController(MyPrintablesFragment myPrintablesFragment) {
    this.fragment = myPrintablesFragment;
  }

  public void onActivityCreated() {
    NSApplication application = NSApplication.getInstance();

    // Each header is inflated once and reused, so removeOldHeaders can take these same instances
    // off the list.
    requestErrorHeader = fragment.getLayoutInflater(null).inflate(R.layout.no_connection, null);
    errorLogTV = (TextView) requestErrorHeader.findViewById(R.id.tv_error_log);
    // Tapping the error header retries the whole fetch.
    requestErrorHeader.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        configureApplicationList();
      }
    });

    noPrintablesHeader =
        fragment.getLayoutInflater(null).inflate(R.layout.my_printables_without_app, null);
    goToPrintables = (Button) noPrintablesHeader.findViewById(R.id.btn_go_to_printables);
    goToPrintables.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View view) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.onNavigationDrawerItemSelected(MainActivity.NavigationDrawerConstants.MY_PRINTABLES
            .ordinal(), MainActivity.NavigationDrawerConstants.ALL_PRINTABLES.ordinal());

      }
    });

    noPrinterHeader =
        fragment.getLayoutInflater(null).inflate(R.layout.my_printables_without_printer, null);
    addPrinter = (Button) noPrinterHeader.findViewById(R.id.btn_go_to_add_printer);
    addPrinter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), AddPrinterActivity.class));
      }
    });

    // Fetches at once only when the default printer fragment exists and has already delivered its
    // request; otherwise nothing is fetched here.
    Fragment printerDefaultFragment = fragment.getActivity().getSupportFragmentManager()
        .findFragmentByTag(application.getString(R.string.default_printer_tag));
    if (printerDefaultFragment instanceof PrinterDefaultFragment) {
      if (((PrinterDefaultFragment) printerDefaultFragment).hasDeliveredRequest()) {
        configureApplicationList();
      }
    }

    // Any of these actions runs onReceive; the one receiver is registered per action, and
    // destroyView's single unregister removes it from all of them.
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
    broadcastManager.registerReceiver(this, new IntentFilter("default_changed_printer_default"));
    broadcastManager.registerReceiver(this, new IntentFilter("default_printer_changed"));
    broadcastManager.registerReceiver(this, new IntentFilter("NO_PRINTERS_IN_ACCOUNT"));
    broadcastManager.registerReceiver(this, new IntentFilter("refreshPrintables"));
    broadcastManager.registerReceiver(this, new IntentFilter("add_new_printer"));
  }

  void configureNoPrinter() {
    setEnableGlobalPause(false);
    fragment.getListView().setDivider(null);
    showNewHeader(noPrinterHeader);
  }

  void configureNoPrintables() {
    setEnableGlobalPause(false);
    fragment.getListView().setDivider(null);
    showNewHeader(noPrintablesHeader);
  }

  /**
   * The error header replaces the list and the adapter is dropped, so only the header remains.
   */
  void configureRequestError(VolleyError volleyError) {
    fragment.getListView().setDivider(null);
    showNewHeader(requestErrorHeader);

    // The message lookup needs the fragment's activity, so it is skipped once the fragment has
    // left; the header is still shown.
    if (isFragmentActive()) {
      errorLogTV.setText(VolleyErrorHelper.getMessage(volleyError, fragment.getActivity()));
    }

    fragment.setListAdapter(null);
    final ListView listView = fragment.getListView();
    // The error header takes the list's size once the list is laid out, so it fills the whole list
    // area; the listener then goes, as setting the size lays the list out again.
    listView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            int height = listView.getHeight();
            int width = listView.getWidth();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            requestErrorHeader.setLayoutParams(params);
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
  }

  /**
   * Headers are removed and added while the list has no adapter, then the adapter is set back; the
   * false flag keeps the header from being selectable as a list item, while its own click listener
   * still works.
   */
  void showNewHeader(View header) {
    removeOldHeaders();
    fragment.setListAdapter(null);
    fragment.getListView().addHeaderView(header, null, false);
    fragment.setListShown(true);
    fragment.setListAdapter(adapter);
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Removing a header that is not in the list does nothing, so all three are removed whatever is
   * shown.
   */
  void removeOldHeaders() {
    ListView listView = fragment.getListView();
    listView.removeHeaderView(noPrintablesHeader);
    listView.removeHeaderView(noPrinterHeader);
    listView.removeHeaderView(requestErrorHeader);
  }

  /**
   * Reads the default printer from preferences on every call; with one, the list is hidden and a
   * fetch starts; without one, the no-printer header is shown. Pause stays disabled until a
   * response enables it.
   */
  public void configureApplicationList() {
    setEnableGlobalPause(false);
    NSApplication application = NSApplication.getInstance();
    defaultPrinter = application.getPreferences().getDefaultPrinter();

    if (defaultPrinter != null) {
      fragment.setListShown(false);
      removeOldHeaders();
      performMyPrintablesRequest();
    } else {
      configureNoPrinter();
    }
  }

  /**
   * The button may be null before the options menu exists, in which case nothing changes.
   */
  void setEnableGlobalPause(boolean enable) {
    ImageView btnGlobalPause = fragment.getBtnGlobalPause();
    if (btnGlobalPause != null) {
      btnGlobalPause.setEnabled(enable);
    }
  }

  public void stopMyPrintablesRequest() {
    if (request != null && !request.isCanceled()) {
      request.cancel();
    }
  }

  /**
   * Needs defaultPrinter set, as configureApplicationList does first; the device's time zone ID,
   * such as "Europe/Paris", goes in a TimeZone header.
   */
  public void performMyPrintablesRequest() {
    stopMyPrintablesRequest();

    request =
        new NSRequest<MyPrintables>(Constants.makeAppByPrinterUrl(defaultPrinter.getPrinterId()),
            MyPrintables.class, myPrintablesListener, myPrintablesListener);
    HashMap<String, String> extraHeaders = new HashMap<String, String>();
    String timeZoneId = Calendar.getInstance().getTimeZone().getID();
    extraHeaders.put("TimeZone", timeZoneId);
    request.setExtraHeaders(extraHeaders);

    NSApplication.getInstance().getRequestQueue().add(request);
  }

  /**
   * Puts an app whose removal failed back at its old index, or at the end when the list has
   * shrunk; with two apps left and position 3, it is appended at index 2.
   */
  void restoreAppsList(int position, App app) {
    if (apps.size() > position) {
      apps.add(position, app);
    } else {
      apps.add(app);
    }

    // Clears the no-apps header that remove shows when the last app goes.
    removeOldHeaders();

    adapter.notifyDataSetChanged();
    fragment.setListShown(true);
    // Pause stays disabled while a fetch is still waiting for its response.
    setEnableGlobalPause(!requestIsActive());
  }

  public void onCreateOptionsMenu() {
    // Enabled only when the latest fetch has delivered a response with at least one app; before
    // any fetch it stays disabled.
    setEnableGlobalPause((request != null && request.hasHadResponseDelivered()) && (apps.size() > 0));
    ImageView btnGlobalPause = fragment.getBtnGlobalPause();
    btnGlobalPause.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Ignores clicks while a fetch is pending, a picker is already found, or the button is
    // disabled, so repeated taps open at most one picker.
    if (v != fragment.getBtnGlobalPause() || requestIsActive() || datePickerIsShowing()
        || !fragment.getBtnGlobalPause().isEnabled()) {
      return;
    }

    setEnableGlobalPause(false);
    FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
    Calendar now = Calendar.getInstance();
    // The picker opens on tomorrow; its years run from tomorrow's year Y to Y + 10.
    now.add(Calendar.DATE, 1);

    final int startYear = now.get(Calendar.YEAR);
    final NSCalendarDatePickerDialog calendarDatePickerDialog =
        NSCalendarDatePickerDialog.newInstance(this, startYear, now.get(Calendar.MONTH), now
            .get(Calendar.DATE));
    Bundle arguments = new Bundle();
    arguments.putInt("header_title",
        R.string.global_pause_lbl_section);
    calendarDatePickerDialog.setArguments(arguments);
    calendarDatePickerDialog.setYearRange(startYear, startYear + 10);

    NSCalendarDatePickerDialog.OnDismissListener dateDialogDismissListener =
        new NSCalendarDatePickerDialog.OnDismissListener() {
      // Re-enables the button however the picker closes; the cancel event is sent only when Done
      // was not clicked.
      @Override
      public void onDismiss() {
        setEnableGlobalPause(true);
        if (!(calendarDatePickerDialog.isDoneClicked())) {
          NSAnalytics.sendEvent(fragment.getPiwikScreen(),
              "My Printables",
              "Cancel (Global Pause)");
        }
      }
    };

    calendarDatePickerDialog.setOnDismissListener(dateDialogDismissListener);
    calendarDatePickerDialog.show(fm, FRAGMENT_DATE_PICKER);

    NSAnalytics.sendEvent(fragment.getPiwikScreen(),
        "My Printables",
        "Global Pause");
  }

  /**
   * True from the moment a fetch is created until its response is delivered; a canceled fetch that
   * never delivered also counts as active.
   */
  private boolean requestIsActive() {
    return request != null && !request.hasHadResponseDelivered();
  }

  /**
   * Looks up FRAGMENT_DATE_PICKER in the activity's framework fragment manager.
   */
  private boolean datePickerIsShowing() {
    FragmentActivity activity = fragment.getActivity();
    android.app.Fragment datePickerFragment =
        activity.getFragmentManager().findFragmentByTag(FRAGMENT_DATE_PICKER);
    return datePickerFragment != null;
  }

  @Override
  public void onDateSet(NSCalendarDatePickerDialog calendarDatePickerDialog,
      int year, int monthOfYear, int dayOfMonth) {
    // Reads the printer from preferences again rather than from defaultPrinter; the picker's month
    // is zero-based like Calendar's, so picker month 0 becomes 1 in the URL.
    final String printerId =
        NSApplication.getInstance().getPreferences().getDefaultPrinter().getPrinterId();
    final String urlGlobalPause =
        String.format(Constants.PAUSE_PRINTER, printerId, year, (monthOfYear + 1), dayOfMonth);
    new NSGlobalPauseRequest(urlGlobalPause, fragment).request();
    fragment.getBtnSwitcher().setDisplayedChild(BUTTON_PROGRESS);
    NSAnalytics.sendEvent(fragment.getPiwikScreen(), "My Printables",
        "Done (Global Pause)");
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The intent's action and extras are not read; every registered action cancels and reloads
    // alike.
    stopMyPrintablesRequest();
    configureApplicationList();
  }

  /**
   * Cancelling here keeps a late response from reaching the listener after the view is gone.
   */
  public void destroyView() {
    stopMyPrintablesRequest();
    LocalBroadcastManager.getInstance(fragment.getActivity())
        .unregisterReceiver(this);
  }

  /**
   * True only while the fragment is added and neither being removed nor detached; callbacks use it
   * to skip UI work after the fragment leaves.
   */
  boolean isFragmentActive() {
    return !(fragment.isRemoving() || fragment.isDetached())
        && fragment.isAdded();
  }

  /**
   * One instance handles fetch results and the adapter's row removals.
   */
  public class MyPrintablesListener implements Response.Listener<MyPrintables>, Response.ErrorListener,
      MyPrintablesPagerAdapter.RemoveAppListener {
    @Override
    public void onErrorResponse(VolleyError error) {
      if (isFragmentActive()) {
        configureRequestError(error);
      }
    }

    @Override
    public void onResponse(MyPrintables response) {
      if (isFragmentActive()) {
        // Enabled here, then turned off again by configureNoPrintables when the list is empty.
        setEnableGlobalPause(true);
        // Only the first printer in the response is used; its apps list becomes the shared apps
        // list.
        apps = response.getPrintApps().getPrinterWithApps().get(0).getApps();
        adapter = new MyPrintablesAdapter(apps, fragment, this);

        if (apps.size() == 0) {
          configureNoPrintables();
        } else {
          removeOldHeaders();
          fragment.getListView().setDivider(
              fragment.getResources().getDrawable(android.R.drawable.divider_horizontal_textfield));
          fragment.setListAdapter(adapter);
          fragment.setListShown(true);
        }
      }
    }

    /**
     * Animates an int from from to to over duration milliseconds.
     */
    ValueAnimator getValueAnimation(int from, int to, int duration) {
      return ValueAnimator.ofInt(from, to).setDuration(duration);
    }

    @Override
    public void remove(App app, final int position, final View dismissView) {
      // The app leaves the list before the server replies; RemoveAppRequestListener restores it at
      // position if the request fails.
      apps.remove(app);
      if (apps.size() == 0) {
        configureNoPrintables();
      }

      RemoveAppRequestListener removeAppRequestListener = new RemoveAppRequestListener(app, position);
      String url = Constants.makeRemoveAppUrl(app.getSubscriptionId(), app.getAppId(),
          defaultPrinter.getPrinterId());
      NSRequest<Object> removeAppRequest = new NSRequest<Object>(
          url, Object.class, removeAppRequestListener, removeAppRequestListener);
      NSApplication.getInstance().getRequestQueue().add(removeAppRequest);

      // Disabled so the row cannot be dismissed again while it collapses.
      dismissView.setEnabled(false);

      // Collapse the dismissed row before refreshing the list
      final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
      int originalHeight = dismissView.getHeight();

      // Shrinks the row from its current height to 1 pixel over 300 ms, a 120 px row passing about
      // 60 px halfway in linear terms; the adapter refreshes only when the animation ends.
      ValueAnimator animator = getValueAnimation(originalHeight, 1, 300);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          lp.height = (Integer) valueAnimator.getAnimatedValue();
          dismissView.setLayoutParams(lp);
        }
      });

      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          adapter.notifyDataSetChanged();
        }
      });
      animator.start();
    }
  }

  /**
   * Keeps the removed app and its index so a failed removal can restore it; a successful response
   * needs no action.
   */
  public class RemoveAppRequestListener implements Response.Listener<Object>, Response.ErrorListener {

    App app;
    int position;

    public RemoveAppRequestListener(App app, int position) {
      this.app = app;
      this.position = position;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
      // The list is restored only while the fragment is active, but the toast shows either way
      // through the application context.
      if (isFragmentActive()) {
        restoreAppsList(position, app);
      }

      NSApplication context = NSApplication.getInstance();
      Toast.makeText(context, context.getString(R.string.failed_to_remove), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onResponse(Object response) {

    }
  }
}
