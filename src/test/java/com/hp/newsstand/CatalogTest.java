/*
 * Drives the catalog screen, a category's app list and the search screen in Robolectric against
 * the local StubServer, checking what each list shows after signIn and, where used, claimPrinter.
 * openCatalog must run first in each test: it builds MainActivity, keeping both its controller for
 * later lifecycle calls and the CatalogFragment in R.id.container. rows turns the catalog
 * adapter's items into child views before reading their texts, so any test that touches those
 * children calls it first. The waits and checks below treat flipper child 1 as the content and
 * child 2 as the error page; openCatalog only waits for child 0 to be left.
 */
package com.hp.newsstand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.newsstand.activity.CategoryActivity;
import com.hp.newsstand.activity.MainActivity;
import com.hp.newsstand.activity.QuickViewActivity;
import com.hp.newsstand.activity.SearchActivity;
import com.hp.newsstand.fragment.CatalogFragment;
import com.hp.newsstand.model.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/**
 * The catalog (rows of categories behind a recommendation row), a category's list and search.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CatalogTest extends AppTestCase {

	/**
	 * Kept as a controller so a test can drive the activity's lifecycle after the first setup.
	 */
	ActivityController<MainActivity> main;
	CatalogFragment catalog;

	void openCatalog() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		catalog = (CatalogFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
		// Waiting for any child other than 0 lets this return on the error page as well, which the
		// server-down test needs.
		waitFor(() -> catalog.getViewFlipper().getDisplayedChild() != 0);
	}

	List<String> rows() {
		// The shadow lays out the adapter's items as child views; without it the ListView has no
		// children to read or click.
		shadowOf(catalog.getCatalogListView()).populateItems();
		return shownTexts(catalog.getCatalogListView());
	}

	@Test
	public void rowsFollowTheDefaultPrinterInTheRecommendation() throws Exception {
		String token = signIn("cat@example.com");
		openCatalog();
		// Short names; the empty Sports category is left out.
		assertEquals(Arrays.asList("Recommended printables", "Sudoku", "Headlines", "Puzzles", "See all", "Sudoku",
				"Crossword", "News", "See all", "Headlines", "Kids", "See all", "Coloring", "Food", "See all", "Recipes"),
				rows());

		// Setting the preference directly skips the printer screens; the stop-and-restart round
		// trip that follows is what makes the catalog show kit100's recommendation, now led by
		// Headlines, Coloring and Recipes.
		NSApplication.getInstance().getPreferences().setDefaultPrinter(claimPrinter(token, "kit100"));
		main.pause().stop().restart().start().resume();
		assertEquals(Arrays.asList("Recommended printables", "Headlines", "Coloring", "Recipes", "Puzzles"),
				rows().subList(0, 5));
	}

	@Test
	public void categoryListsItsAppsAndOpensQuickView() throws Exception {
		signIn("cat@example.com");
		openCatalog();
		// Called only for its side effect: the rows must exist as children before one is clicked.
		rows();
		// Child 0 is the recommendation row, so child 1 is the first category row, Puzzles, as the
		// title check confirms.
		catalog.getCatalogListView().getChildAt(1).findViewById(R.id.ll_category).performClick();
		// Robolectric records the started intent but does not launch it, so it is replayed into a
		// freshly built CategoryActivity.
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) category.findViewById(R.id.lv_category);
		shadowOf(list).populateItems();
		assertEquals("Puzzles", category.getActionBar().getTitle());
		assertEquals(Arrays.asList("Daily Sudoku", "A fresh sudoku grid every morning, from easy on Monday to fiendish on Sunday.",
				"Weekly Crossword", "A large crossword for the weekend. Its first edition is still being written."),
				shownTexts(list));

		// Position 1 is the second app, Weekly Crossword, so the quick view must receive
		// crossword-weekly.
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(category).getNextStartedActivity();
		assertEquals(QuickViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("crossword-weekly", ((App) intent.getSerializableExtra("app")).getAppId());
	}

	@Test
	public void searchFiltersByNameOrDescriptionAndMarksTheMatch() throws Exception {
		signIn("cat@example.com");
		openCatalog();
		shadowOf(main.get()).clickMenuItem(R.id.action_search);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		waitFor(() -> search.getViewFlipper().getDisplayedChild() == 1);
		ListView list = search.getListView();

		// "WEEKLY" matches the name regardless of case; the mark then covers its six letters, from
		// 0 to 6, at the start of "Weekly Crossword".
		search.getSearchView().setQuery("WEEKLY", false);
		shadowOf(list).populateItems();
		assertEquals("Weekly Crossword", shownTexts(list).get(0));
		assertEquals(1, list.getAdapter().getCount());
		TextView nameView = (TextView) list.getChildAt(0).findViewById(R.id.tv_printable_name);
		// The name is read as Spanned because the match is drawn with a ForegroundColorSpan; only
		// the first span found is checked.
		Spanned name = (Spanned) nameView.getText();
		ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals(0, name.getSpanStart(mark));
		assertEquals(6, name.getSpanEnd(mark));
		// The half-black mark shows as mid grey on the white row: the row's own text stands apart from it.
		assertTrue(Math.abs(Color.red(nameView.getCurrentTextColor()) - (255 - Color.alpha(mark.getForegroundColor()))) > 0x40);

		// "grid" appears only in Daily Sudoku's description, not in any name, so a match on
		// description alone still keeps that one app.
		search.getSearchView().setQuery("grid", false);
		shadowOf(list).populateItems();
		assertEquals("Daily Sudoku", shownTexts(list).get(0));
		assertEquals(1, list.getAdapter().getCount());

		// With no match the empty view becomes visible; the adapter count is not read here.
		search.getSearchView().setQuery("zzz", false);
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void serverDownShowsTheErrorAndRetryReloads() throws Exception {
		signIn("cat@example.com");
		// Stopping the server before the screen opens makes the first load fail, so the catalog
		// lands on error child 2 with the you_must_connect text.
		server.stop();
		openCatalog();
		assertEquals(2, catalog.getViewFlipper().getDisplayedChild());
		assertEquals(main.get().getString(R.string.you_must_connect), catalog.getErrorLog().getText().toString());
		// A separately built SearchActivity must also reach its own error page while the server is
		// down, so both retry buttons can be checked after the restart.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		waitFor(() -> search.getViewFlipper().getDisplayedChild() == 2);

		// The restarted server is a new instance, so signIn runs again before either retry.
		server = StubServer.start();
		signIn("cat@example.com");
		catalog.getView().findViewById(R.id.retry).performClick();
		waitFor(() -> catalog.getViewFlipper().getDisplayedChild() == 1);
		assertTrue(rows().contains("Puzzles"));
		search.findViewById(R.id.retry).performClick();
		waitFor(() -> search.getViewFlipper().getDisplayedChild() == 1);
		// After its retry, with no query set, the search list holds all five apps.
		assertEquals(5, search.getListView().getAdapter().getCount());
	}
}
