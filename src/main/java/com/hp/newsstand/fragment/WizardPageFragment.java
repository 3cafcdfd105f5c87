package com.hp.newsstand.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.LoginActivity;
import com.hp.newsstand.activity.SplashActivity;
import com.hp.newsstand.model.Config;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSSharedPreferences;

/**
 * One wizard page whose layout comes from the fragment arguments. If the layout has a sign-in
 * button, a tap asks the server for a web-auth URL and then opens LoginActivity with it.
 */
public class WizardPageFragment extends Fragment implements View.OnClickListener, Response.Listener<Config>, Response.ErrorListener, DialogInterface.OnClickListener {

    public static final String LAYOUT_ARG = "layout_arg";
    private SplashActivity activity;
    Button button;
    ViewFlipper flipper;

    NSRequest<Config> request;

    public WizardPageFragment() {
    }

    public WizardPageFragment(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A page the framework recreates gets its activity only here.
        this.activity = (SplashActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry LAYOUT_ARG. A fragment created without arguments fails here.
        int layout = getArguments().getInt(LAYOUT_ARG);
        View rootView = inflater.inflate(layout, container, false);
        setupActions(rootView);
        return rootView;
    }

    public void setupActions(View view) {
        button = (Button) view.findViewById(R.id.btn_sign_in);
        // Layouts without the sign-in button need no flipper. The flipper is used only after a tap
        // on that button.
        flipper = (ViewFlipper) view.findViewById(R.id.btn_flipper);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    /**
     * This will start the web view enabling the log in into newsstand service
     */
    @Override
    public void onClick(View v) {
        // Any earlier request is cancelled first, so repeated taps leave only one response able to
        // start LoginActivity.
        cancelLoginUrlRequest();
        performLoginUrlRequest();
    }

    /**
     * Performs a service request that is going to retrieve a url for web auth
     */
    void performLoginUrlRequest() {
        // Paging stays locked while the request runs. Both the success and error callbacks unlock
        // it.
        activity.getSplashViewPager().setPagingEnabled(false);
        setInProgress(true);

        request = new NSRequest<>(Constants.GET_LOGIN_URL, Config.class, this, this);

        NSApplication.getInstance().getRequestQueue().add(request);

    }

    /**
     * This will cancel the current login url request.
     */
    public void cancelLoginUrlRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Handles the update ui when a request is being processed.
     * 
     * @param inProgress The flag to make the changes on UI
     */
    public void setInProgress(boolean inProgress) {
        if (inProgress) {
            // Child 1 is shown while a request is in flight, and child 0 otherwise.
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The response can arrive after the fragment is detached or the activity is finishing.
        // Touching views or getActivity() then would fail, so the result is dropped.
        if (canDoScreenChanges()) {
            activity.getSplashViewPager().setPagingEnabled(true);
            setInProgress(false);
            showDialogError();
        }
    }

    /**
     * This will display error message when the call on back end failed.
     */
    public void showDialogError() {
        Bundle args = new Bundle();
        args.putInt("int_title_res", R.string.error_lbl);
        args.putInt("int_positive_res", android.R.string.ok);
        args.putInt("str_message", R.string.error_message);
        AlertDialogFragment.newInstance(getActivity(), args, this).show(
        		getActivity().getFragmentManager(), "dialog");
    }

    @Override
    public void onResponse(Config config) {
        if (canDoScreenChanges()) {
            activity.getSplashViewPager().setPagingEnabled(true);
            setInProgress(false);

            String url = config.getUrl();
            NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
            // The URL is both kept in preferences and passed to LoginActivity as the "config_url"
            // extra.
            preferences.saveWebAuthUrl(url);

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("config_url", url);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Listener for the Alert Dialog response click events.
     * 
     * @param dialog The dialog that has been clicked
     * @param which The button that was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Verify if is possible to change screen components
     * 
     * @return boolean flag indicating ability to change screen components
     */
    private boolean canDoScreenChanges() {
        return activity != null && !activity.isFinishing() && isAdded() && !isRemoving();
    }

}
