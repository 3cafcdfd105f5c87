/*
 * Logs the user in off the main thread while a non-cancellable progress dialog is shown.
 * doInBackground first trades client credentials for an access token with a blocking POST and
 * saves it to preferences. It then fetches the user info with a blocking GET whose Bearer header
 * NSRequest reads from those same preferences, so the save has to come first. Any checked failure
 * is kept in the exception field. onPostExecute checks that field, not the result, and either
 * stores the user and moves on to the analytics screen or shows the activity's error view.
 */
package com.hp.newsstand.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.hp.newsstand.NSApplication;
import com.hp.newsstand.R;
import com.hp.newsstand.activity.AnalyticsActivity;
import com.hp.newsstand.activity.LoginActivity;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.model.TokenResponseObject;
import com.hp.newsstand.model.UserInfo;
import com.hp.newsstand.request.NSRequest;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSSharedPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginAsyncTask extends AsyncTask<String, Void, UserInfo> {
    private static final String TAG = LoginAsyncTask.class.getName();
    protected final LoginActivity activity;
    protected DialogFragment progressDialog;
    protected NSSharedPreferences preferences;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes such field
     * writes visible to its callbacks without extra locking.
     */
    protected Exception exception = null;

    public LoginAsyncTask(final LoginActivity activity) {
        this.activity = activity;
        // The fragment builds its ProgressDialog only when shown; setCancelable(false) keeps the
        // user from dismissing it while the login is running.
        progressDialog = new DialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(activity.getString(R.string.authenticating));

                return progressDialog;
            }
        };
        progressDialog.setCancelable(false);

        preferences = NSApplication.getInstance().getPreferences();
    }

    @Override
    protected void onPreExecute() {
        if (!progressDialog.isRemoving() && !activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any earlier fragment tagged "dialog" is removed first, so the new one does not sit
            // beside a stale one under the same tag.
            Fragment existingFragment = fragmentManager.findFragmentByTag("dialog");
            if (existingFragment != null) {
                ft.remove(existingFragment);
            }
            // State-loss commits avoid an IllegalStateException if the activity has already saved
            // its state, though the change may then be lost.
            ft.commitAllowingStateLoss();

            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(progressDialog, "dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected UserInfo doInBackground(String... params) {
        // params[0] is the token endpoint URL.
        String url = params[0];
        try {
            getToken(url);
            return getUserInfo();
        } catch (ExecutionException e) {
            // ExecutionException wraps the VolleyError of a failed request.
            exception = e;
        } catch (GeneralSecurityException e) {
            exception = e;
        } catch (InterruptedException e) {
            exception = e;
        } catch (IOException e) {
            // GeneralSecurityException and IOException also cover the crypto and encoding
            // exceptions that getToken declares.
            exception = e;
        }

        // A null result always comes with a non-null exception, which onPostExecute checks.
        return null;
    }

    @Override
    protected void onCancelled(UserInfo userInfo) {
        super.onCancelled(userInfo);
        dismissDialog();
    }

    @Override
    protected void onPostExecute(UserInfo userInfo) {
        super.onPostExecute(userInfo);
        dismissDialog();
        if (exception == null) {
            preferences.saveUser(userInfo.getUser());
            preferences.setMustRequestPrinters(true);
            openActivity();
        } else {
            activity.flipToError();
        }
    }

    private void openActivity() {
        Intent intent = new Intent(activity, AnalyticsActivity.class);
        intent.putExtra("parent_activity", TutorialActivity.IncomingParent.Analytics);
        activity.startActivity(intent);
        // Finishing takes the login screen off the back stack.
        activity.finish();
    }

    public void saveToken(String token)
            throws NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            IllegalBlockSizeException, UnsupportedEncodingException,
            InvalidKeyException, InvalidKeySpecException {
        preferences.saveAccessToken(token);
    }

    public String getToken(String restUrl) throws ExecutionException, InterruptedException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException,
            InvalidKeySpecException {
        String authStr = String.format("%s:%s", "YOUR_CLIENT_ID",
                Constants.getClientSecret());
        // NO_WRAP keeps the encoded value on one line, as a header value must be; URL_SAFE uses -
        // and _ in place of + and /.
        String authStrEncoded = new String(Base64.encode(authStr.getBytes("UTF-8"),
                Base64.NO_WRAP | Base64.URL_SAFE), "UTF-8");

        Class<TokenResponseObject> responseClass = TokenResponseObject.class;
        RequestFuture<TokenResponseObject> future = RequestFuture.newFuture();
        NSRequest<TokenResponseObject> tokenRequest =
                new NSRequest<>(Request.Method.POST, restUrl, responseClass, future, future);
        // Makes NSRequest send Basic auth with these credentials instead of reading a Bearer token
        // from preferences.
        tokenRequest.setLoginToken(authStrEncoded);

        NSApplication.getInstance().getRequestQueue().add(tokenRequest);
        // get blocks until Volley delivers, which happens on the main thread, so this must run off
        // it, as it does in doInBackground; a failed request surfaces as ExecutionException.
        TokenResponseObject tokenResponseObject = future.get();

        String accessToken = tokenResponseObject.getAccessToken();
        saveToken(accessToken);

        return accessToken;
    }

    public UserInfo getUserInfo() throws ExecutionException, InterruptedException {
        RequestFuture<UserInfo> future = RequestFuture.newFuture();
        // Plain GET whose Bearer header comes from the access token just saved.
        NSRequest<UserInfo> userRequest = new NSRequest<>(Constants.USER_INFO_URL, UserInfo.class,
                future, future);
        NSApplication.getInstance().getRequestQueue().add(userRequest);
        return future.get();
    }

    protected void dismissDialog() {
        // These guards skip dismissal when the dialog was never added or is already going away; a
        // dismiss after state saving can still throw, and that is logged instead of crashing.
        if (!progressDialog.isRemoving()
                && progressDialog.isAdded()
                && !progressDialog.isDetached()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalStateException e) {
                Log.e("Dialog", "Could not dismiss dialog properly.", e);
            }
        }
    }
}
