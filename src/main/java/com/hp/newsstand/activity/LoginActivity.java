/*
 * Hosts a login web view whose behavior lives in a LoginController, while the activity only wires
 * views and exposes them. onCreate records the instance in a static field and hides the title
 * before inflating the layout. It then creates the controller, lets setupViews attach it to the
 * retry view, and calls controller.create(). A ViewFlipper switches between content (child 0) and
 * error (child 1).
 */
package com.hp.newsstand.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.hp.newsstand.R;
import com.hp.newsstand.controller.LoginController;

public class LoginActivity extends FragmentActivity {

    static final int CONTENT = 0;
    static final int ERROR = 1;
    LoginController controller;
    WebView nsWebView;
    ProgressBar progressBar;
    ViewFlipper flipper;
    /**
     * Lets other screens reach the live login activity through getInstance(); it is null before
     * onCreate and after onDestroy.
     */
    static LoginActivity activity;

    public static LoginActivity getInstance() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_generic_webview);

        // The controller must exist before setupViews, because it becomes the retry view's click
        // listener.
        setController(new LoginController(this));
        setupViews();
        controller.create();
    }

    void setupViews() {
        nsWebView = (WebView) findViewById(R.id.wv_generic);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        flipper = (ViewFlipper) findViewById(R.id.main_flipper);
        View view = findViewById(R.id.retry);
        view.setOnClickListener(controller);
    }

    /**
     * The empty body never calls super, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so a newer instance is left in place.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The controller gets first say on back; the default runs only when there is no controller
        // or it returns false.
        if (controller == null || !controller.backPressed()) {
            super.onBackPressed();
        }
    }

    public void flipToContent() {
        flipper.setDisplayedChild(CONTENT);
    }

    public void flipToError() {
        flipper.setDisplayedChild(ERROR);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public WebView getNsWebView() {
        return nsWebView;
    }

    void setController(LoginController controller) {
        this.controller = controller;
    }
}
