package com.hp.newsstand.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.GenericWebViewActivity;
import com.hp.newsstand.activity.SplashActivity;
import com.hp.newsstand.fragment.AccountFragment;
import com.hp.newsstand.fragment.AlertDialogFragment;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.AppVersion;
import com.hp.newsstand.util.NSAnalytics;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.NSVersionPreferences;

/**
 * Controller implementation for the Account Fragment
 * 
 */
public class AccountController implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Extra read by AnalyticsController; when true, the diagnostics screen keeps up navigation and
     * only closes after a choice instead of routing onward.
     */
    public static final String IS_FROM_ACCOUNT = "isFromAccount";
    NSSharedPreferences preferences;
    NSVersionPreferences versionPreferences;
    AccountFragment mFragment;
    AppVersion appVersion;

    /**
     * Base constructor for the {@link AccountController}
     * 
     * @param fragment the {@link AccountFragment} that will be synchronized
     *            with
     */
    public AccountController(final AccountFragment fragment) {
        // Needs the fragment already attached, since its activity is handed to AppVersion here.
        mFragment = fragment;
        preferences = NSApplication.getInstance().getPreferences();
        versionPreferences = NSApplication.getInstance().getVersionPreferences();
        appVersion = new AppVersion(fragment.getActivity());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                sendAnalyticsEvent("Logout");
                showLogoutDialog();
                break;
            case R.id.tv_legal:
                sendAnalyticsEvent("Legal");
                openLegalWebView();
                break;
            case R.id.tv_diagnostics:
                sendAnalyticsEvent("Diagnostics");
                openDiagnosticsWebView();
                break;
            case R.id.tv_change_account:
                final String version = appVersion.getActualVersion();
                // Account changes are allowed only when the stored last version equals the
                // installed one; AnalyticsController.click records it on the first run after an
                // install or upgrade, and until then the user is asked to sign in again.
                if (versionPreferences.getLastVersion().equals(version)) {
                    sendAnalyticsEvent("Change Account Settings");
                    openChangeAccountWebView();
                }
                else{
                    // This dialog also uses this controller as listener, and its only button is
                    // positive, so OK leads to a full logout in onClick(DialogInterface, int).
                    showForceLogoutMessage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Method to send analytics tacking to the analytics server
     * 
     * @param event the event performed when the user clicks
     */
    public void sendAnalyticsEvent(String event) {
        NSAnalytics.sendEvent(mFragment.getPiwikScreen(), "Account", event);
    }

    /**
     * Method to bind the user email in the screen created
     */
    public void create() {
        String userEmail = preferences.getUser().getEmailAddress();
        mFragment.getTvUserEmail().setText(userEmail);
    }

    /**
     * Method to execute the logout operation when called.
     */
    public void performLogout() {
        // Disabled so repeated taps cannot queue more logout requests.
        mFragment.getBtnLogout().setEnabled(false);
        // Reads the web auth URL from preferences, so this must run before preferences.clear().
        NSRequest.executeLogoutRequest(preferences.getWebAuthUrl());
    }

    /**
     * Method to show the alert dialog that handles Logout
     */
    void showLogoutDialog() {
        Bundle data = new Bundle();
        data.putInt("int_title_res", R.string.account_lbl_signout);
        data.putInt("int_positive_res", android.R.string.yes);
        data.putInt("int_negative_res", android.R.string.no);
        data.putInt("str_message", R.string.account_alert_msg);

        // Yes is the positive button and starts the logout in onClick(DialogInterface, int); No
        // only dismisses.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(mFragment.getActivity(),
                data,
                this);
        dialog.show(mFragment.getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Method to show the message that the user must sign in again
     */
    void showForceLogoutMessage() {
        Bundle data = new Bundle();
        data.putInt("int_title_res", R.string.account_lbl_signout);
        data.putInt("int_positive_res", android.R.string.ok);
        data.putInt("str_message", R.string.login_required_alert_msg);
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(mFragment.getActivity(),data,this);
        dialog.show(mFragment.getActivity().getFragmentManager(), "dialog");
    }

    /**
     * Method to open the Diagnostics web view.
     */
    public void openDiagnosticsWebView() {
        Intent myIntent = new Intent(mFragment.getActivity(), AnalyticsActivity.class);
        myIntent.putExtra(IS_FROM_ACCOUNT, true);
        mFragment.startActivity(myIntent);
    }

    /**
     * Method to open the Change Account web view.
     */
    private void openChangeAccountWebView() {
        Intent intent = new Intent(mFragment.getActivity(), GenericWebViewActivity.class);
        intent.putExtra("page", GenericWebViewActivity.Pages.ChangeAccountSettings);
        intent.putExtra("analytics",
                NSAnalytics.PiwikScreen.ChangeAccountSettings);
        intent.putExtra("screen_title_id", R.string.account_title);
        mFragment.startActivity(intent);
    }
    
    /**
     * Method to open the Legal web view.
     */
    public void openLegalWebView() {
        Intent intent = new Intent(mFragment.getActivity(), GenericWebViewActivity.class);
        intent.putExtra("page", GenericWebViewActivity.Pages.Legal);
        intent.putExtra("analytics", NSAnalytics.PiwikScreen.Legal);
        intent.putExtra("screen_title_id", R.string.account_lbl_legal);

        mFragment.startActivity(intent);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Order matters: the logout request reads preferences before they are cleared, and the
        // wizard is opened last because it replaces every activity in the task.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Perform Logout and send back to Wizard
            performLogout();
            preferences.clear();
            openWizard(mFragment.getActivity());
        }
    }

    /**
     * utility to clear the cookies and switch from an Activity to the
     * application wizard
     * 
     * @param context the current context
     */
    public static void openWizard(Activity context) {
        // On older Android versions the sync manager must exist before CookieManager changes are
        // made.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        Intent intent = new Intent(context, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK removes all existing activities, so Back cannot return to a
        // signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
