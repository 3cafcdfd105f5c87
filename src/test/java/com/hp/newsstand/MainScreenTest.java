/*
 * Exercises MainActivity's navigation drawer, options menu and PrinterDefaultFragment banner.
 * start builds the activity and waits until both the banner's request and the catalog's first load
 * are done, so later checks see settled views; banner and container look fragments up by id, and
 * menu rebuilds the options menu on demand. settle is needed around every drawer open or close,
 * because it advances the main looper while drawing the window.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.MainActivity.NavigationDrawerConstants;
import com.hp.newsstand.activity.SearchActivity;
import com.hp.newsstand.activity.TutorialActivity;
import com.hp.newsstand.fragment.AccountFragment;
import com.hp.newsstand.fragment.CatalogFragment;
import com.hp.newsstand.fragment.MoreAppsFragment;
import com.hp.newsstand.fragment.MyPrintablesFragment;
import com.hp.newsstand.fragment.PrinterDefaultFragment;
import com.hp.newsstand.fragment.PrintersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The main screen: the drawer's screens, the search action and the default-printer banner.
 */
public class MainScreenTest extends AppTestCase {

	@Test
	public void drawerOpensEachScreenWithItsTitle() throws Exception {
		signIn("ann@example.com");
		MainActivity main = start().get();
		assertTrue(container(main) instanceof CatalogFragment);
		assertEquals("All printables", main.getActionBar().getTitle());
		// The search item comes from a freshly built menu and is handed straight to
		// onOptionsItemSelected.
		main.onOptionsItemSelected(menu(main).findItem(R.id.action_search));
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Each row is drawer entry, expected fragment class, title and banner visibility; the
		// banner shows only beside My printables, Printers and All printables.
		Object[][] screens = { { NavigationDrawerConstants.MY_PRINTABLES, MyPrintablesFragment.class, "My printables", View.VISIBLE },
				{ NavigationDrawerConstants.PRINTERS, PrintersFragment.class, "Printers", View.VISIBLE },
				{ NavigationDrawerConstants.SUPPORT, SupportFragment.class, "Support", View.GONE },
				{ NavigationDrawerConstants.ACCOUNT, AccountFragment.class, "Account", View.GONE },
				{ NavigationDrawerConstants.MORE_APPS, MoreAppsFragment.class, "More apps", View.GONE },
				{ NavigationDrawerConstants.ALL_PRINTABLES, CatalogFragment.class, "All printables", View.VISIBLE } };
		for (Object[] screen : screens) {
			select(main, (NavigationDrawerConstants) screen[0]);
			assertEquals(screen[1], container(main).getClass());
			assertEquals(screen[2], main.getActionBar().getTitle());
			assertEquals(screen[3], banner(main).getView().getVisibility());
			// Search is visible only while the catalog is shown, which is why the menu is rebuilt
			// for each screen.
			assertEquals(screen[1] == CatalogFragment.class, menu(main).findItem(R.id.action_search).isVisible());
		}
		ImageView logo = (ImageView) main.getWindow().getDecorView().findViewById(android.R.id.home);
		// The home icon must be created from R.drawable.hp_logo.
		assertEquals(R.drawable.hp_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// The catalog fragment is kept to prove that choosing the current entry again keeps the
		// same instance.
		Fragment catalog = container(main);
		// The menu key opens the drawer; settle lets it slide before isDrawerOpen is read.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle(main);
		assertTrue(main.getmNavigationDrawerFragment().isDrawerOpen());
		select(main, NavigationDrawerConstants.ALL_PRINTABLES);
		settle(main);
		assertFalse(main.getmNavigationDrawerFragment().isDrawerOpen());
		assertSame(catalog, container(main));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settle(main);
		// Back with the drawer open only closes the drawer and must not finish the activity.
		main.onBackPressed();
		settle(main);
		assertFalse(main.getmNavigationDrawerFragment().isDrawerOpen());
		assertFalse(main.isFinishing());

		// The tutorial entry leaves the main screen: it starts TutorialActivity and finishes
		// MainActivity.
		select(main, NavigationDrawerConstants.TUTORIAL);
		assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannerShowsNoPrinterThenTheDefaultAndItsBigFormBesidePrinters() throws Exception {
		String token = signIn("ann@example.com");
		PrinterDefaultFragment banner = banner(start().get());
		// With no default printer the banner shows err_no_default_printer on ns_red_hover.
		assertEquals(banner.getString(R.string.err_no_default_printer), banner.getDefaultPrinter().getText().toString());
		assertEquals(banner.getResources().getColor(R.color.ns_red_hover),
				((ColorDrawable) banner.getViewFlipper().getBackground()).getColor());

		// The claim happens at the server, so a fresh sign-in and a new MainActivity are needed
		// before the banner shows Kitchen Inkjet on ns_blue.
		claimPrinter(token, "kit100");
		signIn("ann@example.com");
		MainActivity main = start().get();
		banner = banner(main);
		assertEquals("Kitchen Inkjet", banner.getDefaultPrinter().getText().toString());
		assertEquals(banner.getResources().getColor(R.color.ns_blue),
				((ColorDrawable) banner.getViewFlipper().getBackground()).getColor());
		assertEquals(1, banner.getViewFlipper().getDisplayedChild());

		select(main, NavigationDrawerConstants.PRINTERS);
		// Beside Printers the banner switches to its big form with name and email and grows to
		// R.dimen.banner_big_size.
		assertEquals(PrinterDefaultFragment.FLIPPER_BIG_CONTENT, banner.getViewFlipper().getDisplayedChild());
		assertEquals("Kitchen Inkjet", banner.getDefaultName().getText().toString());
		assertEquals("kitchen@print.example", banner.getDefaultEmail().getText().toString());
		assertEquals(main.getResources().getDimensionPixelSize(R.dimen.banner_big_size), banner.getView().getLayoutParams().height);

		// Leaving Printers returns the banner to child 1.
		select(main, NavigationDrawerConstants.MY_PRINTABLES);
		assertEquals(1, banner.getViewFlipper().getDisplayedChild());
	}

	/** The main screen as a signed-in user reaches it, once its banner and catalog have loaded. */
	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Both conditions are waited on because the banner and the catalog load separately.
		waitFor(() -> banner(main).hasDeliveredRequest()
				&& ((CatalogFragment) container(main)).getViewFlipper().getDisplayedChild() != 0);
		return controller;
	}

	static PrinterDefaultFragment banner(MainActivity main) {
		return (PrinterDefaultFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_printer);
	}

	static Fragment container(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static Menu menu(MainActivity main) {
		// A new RoboMenu on each call means item visibility reflects what the activity sets now,
		// not an earlier menu's state.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Lets the drawer slide: it moves as its layout is drawn. */
	static void settle(MainActivity main) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 40 rounds of 20 ms give the drawer 800 ms of looper time, drawing into a 1 by 1 bitmap
		// after each step.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			main.getWindow().getDecorView().draw(canvas);
		}
	}
}
