package com.hp.newsstand;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.model.Printer;
import com.hp.newsstand.model.TokenResponseObject;
import com.hp.newsstand.model.UserInfo;
import com.hp.newsstand.util.Constants;
import com.hp.newsstand.util.NSSharedPreferences;
import com.hp.newsstand.util.UrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * Runs each test against a fresh stand-in server and offers the waits and looks a test needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		server.reset();
	}

	@After
	public void stopServer() {
		server.stop();
		// The broadcast manager is one per process: a test's receivers and undelivered broadcasts
		// must not reach the next test.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/**
	 * Runs the main looper until the condition holds, as the app's responses arrive there; its
	 * clock moves on as the real one does, so delayed work such as image delivery runs too.
	 */
	protected static void waitFor(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					fail("condition not met in time");
				}
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Every text shown under the view, in layout order. */
	protected static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Writes the activity's window to target/screens/NAME.png. */
	protected static void screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A plain HTTP call to the stand-in server, as a browser or another client would make it. */
	protected static HttpURLConnection http(String method, String url, String authorization, String body)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : Constants.SERVER + url)
				.openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		connection.getResponseCode();
		return connection;
	}

	/**
	 * Signs in at the stand-in server as a browser would and stores what LoginAsyncTask stores,
	 * so that a test can start at a screen behind the sign-in. Returns the access token.
	 */
	protected static String signIn(String email) throws IOException {
		String location = http("POST", "/webauth/login", null, "email=" + email).getHeaderField("Location");
		String authCode = Uri.parse(location).getQueryParameter("authcode");
		String basic = "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
		String token = new Gson().fromJson(read(http("POST", UrlBuilder.getTokenUrl(Constants.SERVER + "/webauth") + authCode,
				basic, "")), TokenResponseObject.class).getAccessToken();
		NSSharedPreferences preferences = NSApplication.getInstance().getPreferences();
		preferences.saveWebAuthUrl(Constants.SERVER + "/webauth");
		preferences.saveAccessToken(token);
		preferences.saveUser(new Gson().fromJson(read(http("GET", Constants.USER_INFO_URL, "Bearer " + token, null)),
				UserInfo.class).getUser());
		preferences.setMustRequestPrinters(true);
		return token;
	}

	/** Claims a printer for the account, as another device of the user would. Returns its JSON. */
	protected static Printer claimPrinter(String token, String claimCode) throws IOException {
		return new Gson().fromJson(read(http("GET", String.format(Constants.ADD_PRINTER, claimCode),
				"Bearer " + token, null)), Printer.class);
	}

	/** Schedules the app on the printer at the server, as Schedule it in quick view does. */
	protected static void schedule(String token, String appId, String printerId) throws IOException {
		read(http("GET", Constants.makeAddAppUrl(appId, "pub-" + appId, printerId), "Bearer " + token, null));
	}

	/** Taps the entry in the main screen's drawer; returns the screen it put in the container. */
	protected static Fragment select(MainActivity main, MainActivity.NavigationDrawerConstants entry) {
		shadowOf((ListView) main.getmNavigationDrawerFragment().getView()).performItemClick(entry.ordinal());
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected static String read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
