/*
 * Starts the home screen against a local backend server and checks its photo gallery, launcher
 * tiles, search, recent-activity and signal360 icons, and the welcome dialog. Feature flags are
 * changed by writing straight into the first row of the loaded configuration, and preference
 * switches are changed through PreferenceManager. Each check then starts a fresh home screen to
 * see the new state. tearDown puts the three feature flags back to "true" because the
 * configuration outlives a single test.
 */
package com.zalralor.devpackage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalralor.Backend;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.SearchResultsActivity;
import com.zalralor.devpackage.web.WebPageActivity;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.InfiniteGallery;
import com.zalralor.views.PageControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// The flags live in the shared configuration model, so a test that leaves one at "false"
		// would hide the search, feed or signal360 icons in later tests.
		for (String flag : new String[] {"searchEnabled", "activityFeedEnabled", "signal360Enabled"}) flag(flag, "true");
	}

	/**
	 * Overwrites the value in place at the index whose key id matches. A key that is not in the
	 * row leaves the configuration unchanged.
	 */
	private static void flag(String key, String value) {
		DataRow root = ConfigManager.get().getModel().getFirst();
		for (int i = 0; i < root.keys.length; i++) if (root.keys[i] == Keys.id(key)) root.values[i] = value;
	}

	private static HomeActivity start() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until the gallery turns visible, so callers read gallery items and tiles only
		// after that point.
		Backend.waitFor(() -> home.findViewById(R.id.gallery).getVisibility() == View.VISIBLE);
		return home;
	}

	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
		return items;
	}

	private static int visibility(HomeActivity home, int id) {
		return home.findViewById(id).getVisibility();
	}

	@Test
	public void showsAGalleryItemPerPhotoAndATilePerTab() throws Exception {
		HomeActivity home = start();
		InfiniteGallery gallery = home.findViewById(R.id.gallery);
		// Three pages in the page control mean three photos, and item 1 is the second photo.
		assertEquals(3, ((PageControl) home.findViewById(R.id.pictures_page_control)).getPageCount());
		assertEquals("Market day", ((DataRow) gallery.getAdapter().getItem(1)).getValue(R.string.K_TITLE));

		// The tiles sit inside the first child of the launcher, one tile per tab.
		ViewGroup tiles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.launcher)).getChildAt(0);
		assertEquals(3, tiles.getChildCount());
		tiles.getChildAt(0).performClick();
		Intent categories = shadowOf(home).getNextStartedActivity();
		// The first tile opens the categories screen named by LauncherHorizontalView.CATEGORIES
		// and names the controller through the "controller" extra. The third tile opens the about
		// page in WebPageActivity.
		assertEquals(LauncherHorizontalView.CATEGORIES, categories.getComponent().getClassName());
		assertEquals("NewsCategoriesViewController", categories.getStringExtra("controller"));
		tiles.getChildAt(2).performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ConfigManager.get().getBaseUrl() + "/pages/about.html", web.getStringExtra("url"));
	}

	@Test
	public void aTileWithoutAButtonImageShowsItsIconAndLabel() throws Exception {
		LauncherButton tile = new LauncherButton(start(), 640);
		DataRow row = new DataRow(3);
		row.addValue(R.string.ICON_TEXT, "News");
		row.addValue(R.string.TAB_ICON_TEXT_RGBA, "#FFFFFFFF");
		row.addValue(R.string.TAB_BUTTON_OVERLAY_RGBA, "-1");
		tile.init(row);
		assertEquals(View.VISIBLE, tile.getChildAt(0).getVisibility());
	}

	@Test
	public void searchIconShowsWithTheFeatureAndOpensSearch() throws Exception {
		HomeActivity home = start();
		home.findViewById(R.id.search_icon_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultsActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the search screen from the intent the home screen sent. Passing true submits the
		// query, which starts the search against the backend.
		SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
		((SearchView) search.findViewById(R.id.search_view)).setQuery("harbour", true);
		ListView list = search.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter() != null);
		// Matching ignores case, since "harbour" finds "Harbour Lights". Results come in this
		// order: the two items, then the comment.
		assertEquals(List.of("Harbour at dawn", "Harbour Lights", "Ann commented on Harbour at dawn"), items(list));
		// a word in no item: the earlier results go
		((SearchView) search.findViewById(R.id.search_view)).setQuery("ferry", true);
		Backend.waitFor(() -> list.getAdapter().getCount() == 0);

		flag("searchEnabled", "false");
		// With search switched off, a new home screen hides the search icon entirely.
		assertEquals(View.GONE, visibility(start(), R.id.search_icon_layout));
	}

	@Test
	public void recentActivitiesIconNeedsTheFeedAndTheAppEnabled() throws Exception {
		// The icon needs both the "app_enabled" preference and the activity feed flag, and turning
		// off either one gives GONE. The preference is set back to true before the flag is tested,
		// so only one switch is off at a time.
		assertEquals(View.VISIBLE, visibility(start(), R.id.recent_activities_icon));
		PreferenceManager.get().setBoolean("app_enabled", false);
		assertEquals(View.GONE, visibility(start(), R.id.recent_activities_icon));
		PreferenceManager.get().setBoolean("app_enabled", true);
		flag("activityFeedEnabled", "false");
		assertEquals(View.GONE, visibility(start(), R.id.recent_activities_icon));
	}

	@Test
	public void signal360ButtonNeedsTheFeatureAndAcceptance() throws Exception {
		// Until "accepted_signal" is set, the container is hidden and holds no button. After
		// acceptance it holds exactly one, and switching the feature off empties it again.
		ViewGroup container = start().findViewById(R.id.signal360_container);
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(0, container.getChildCount());
		PreferenceManager.get().setBoolean("accepted_signal", true);
		container = start().findViewById(R.id.signal360_container);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(1, container.getChildCount());
		flag("signal360Enabled", "false");
		container = start().findViewById(R.id.signal360_container);
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void aTapPastTheLastPhotoFoldsBackIntoRange() throws Exception {
		HomeActivity home = start();
		InfiniteGallery gallery = home.findViewById(R.id.gallery);
		// The gallery reports far more items than its 3 photos so it can keep scrolling.
		assertTrue(gallery.getCount() > 150);
		// Position 150 lies past the photos. Folded by remainder over 3 photos it gives 150 % 3 =
		// 0, the first photo, whose link is the about page.
		gallery.performItemClick(null, 150, 150);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfigManager.get().getBaseUrl() + "/pages/about.html", intent.getDataString());
	}

	@Test
	public void theFeedsModalIsShown() throws Exception {
		HomeActivity home = start();
		// The welcome dialog appears without any tap when the home screen starts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
		assertEquals("New photos every week.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the click queued before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConfigManager.get().getBaseUrl() + "/pages/about.html", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
