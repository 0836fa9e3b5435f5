/*
 * Drives CategoriesActivity under Robolectric against the local backend, choosing the screen's
 * content through the controller and categoryId extras. start waits until categories have arrived,
 * then measures and lays out the RecyclerView at a fixed size, so its children exist for clicks
 * and visibility checks. The tests cover which rows are listed and which categories are featured
 * in the flipper. They also cover the grid display, the toolbar title, and taps that open either a
 * subcategory screen or an item list. A last test checks that a failed load still hides the
 * progress view.
 */
package com.zalralor.devpackage.categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.zalralor.Backend;
import com.zalralor.devpackage.R;
import com.zalralor.framework.SectionListActivity;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static CategoriesActivity start(Intent intent) throws Exception {
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
		// The categories load in the background, so this polls until at least one has arrived.
		Backend.waitFor(() -> activity.getCategories().size() > 0);
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// Exact specs of 1080 by 4000 pixels give the list room to lay out every row the tests
		// touch, up to child index 3.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return activity;
	}

	private static CategoriesActivity start(String controller) throws Exception {
		return start(new Intent().putExtra("controller", controller));
	}

	/** The names of every row the list's adapter holds, bound as the list binds them, whether or not they fit on screen. */
	private static List<String> names(RecyclerView list) {
		CategoriesListAdapter adapter = (CategoriesListAdapter) list.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A new holder is built and bound directly for each position, without attaching it to
			// the list.
			CategoriesListAdapter.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			names.add(row.title.getText().toString());
		}
		return names;
	}

	private static int flipperViews(CategoriesActivity activity) {
		// The flipper's child count is compared with the number of featured categories.
		return ((ViewGroup) activity.findViewById(R.id.flipper)).getChildCount();
	}

	@Test
	public void theListShowsEachCategoryAndFeaturesThoseWithAFeaturedImage() throws Exception {
		CategoriesActivity activity = start("LocationsCategoriesViewController");
		// The list has four rows with All first, and three categories are featured in the flipper.
		assertEquals(List.of("All", "Concerts", "Festivals", "Clubs"), names(activity.findViewById(R.id.recycler_view)));
		assertEquals(3, flipperViews(activity));
	}

	@Test
	public void theAllRowWithoutAnImageHidesItsAvatar() throws Exception {
		ViewGroup list = start("NewsCategoriesViewController").findViewById(R.id.recycler_view);
		// Child 0 is the All row, which has no image in this feed; child 1 has one.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.category_image).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.category_image).getVisibility());
	}

	@Test
	public void aSecondDeliveryKeepsEachFeaturedImageOnce() throws Exception {
		CategoriesActivity activity = start("LocationsCategoriesViewController");
		// Reads the private featured list of the activity's strategy by reflection, and keeps a
		// copy to compare after a second delivery.
		java.lang.reflect.Field strategy = CategoriesActivity.class.getDeclaredField("categoriesInterface");
		java.lang.reflect.Field featured = CategoriesListStrategy.class.getDeclaredField("featured");
		strategy.setAccessible(true);
		featured.setAccessible(true);
		List<?> rows = (List<?>) featured.get(strategy.get(activity));
		List<?> first = new ArrayList<>(rows);
		// The same model is delivered again, and the main looper is drained so the update is
		// applied before checking.
		activity.onDataReady(activity.getDataModel());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(List.of("All", "Concerts", "Festivals", "Clubs"), names(activity.findViewById(R.id.recycler_view)));
		// The live list must still equal its earlier copy, so no featured image was added twice.
		assertEquals(first, rows);
	}

	@Test
	public void aGridDisplayTypeShowsTheGrid() throws Exception {
		CategoriesActivity activity = start("PhotosCategoriesViewController");
		ViewGroup holder = activity.getViewHolder();
		// The grid is the view holder's last child. Its adapter has three cells, cell 1 is titled
		// Landscapes, and the RecyclerView is hidden.
		GridView grid = (GridView) holder.getChildAt(holder.getChildCount() - 1);
		assertEquals(3, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Landscapes", ((TextView) cell.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
	}

	@Test
	public void aTapOpensTheCategory() throws Exception {
		CategoriesActivity activity = start("NewsCategoriesViewController");
		((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
		// The tap on child 2 opens a new screen for the same controller with categoryId 2. That
		// screen lists the category's subcategories and uses the category name as its title.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("NewsCategoriesViewController", intent.getStringExtra("controller"));
		assertEquals("2", intent.getStringExtra("categoryId"));

		CategoriesActivity festivals = start(intent);
		assertEquals(List.of("Open air", "Indoor"), names(festivals.findViewById(R.id.recycler_view)));
		assertEquals("Festivals", ((TextView) festivals.findViewById(R.id.toolbar_title)).getText().toString());
	}

	@Test
	public void aTapOnACategoryWithoutSubCategoriesListsItsItemsAndIsTracked() throws Exception {
		CategoriesActivity activity = start("NewsCategoriesViewController");
		((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(3).performClick();
		// The tap on child 3, which has no subcategories, is tracked: the latest tracker hit
		// carries the CATEGORY_SELECTED action and the news categories screen as label.
		Map<String, String> hit = App.getTracker().getHits().get(App.getTracker().getHits().size() - 1);
		assertEquals(GAAction.CATEGORY_SELECTED.getKey(), hit.get(Tracker.ACTION));
		assertEquals(GAScreen.NEWS_CATEGORIES.getKey(), hit.get(Tracker.LABEL));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SectionListActivity.class.getName(), intent.getComponent().getClassName());

		SectionListActivity items = Robolectric.buildActivity(SectionListActivity.class, intent).setup().get();
		ListView list = items.findViewById(R.id.list);
		// The item list loads in the background, so the test waits for its adapter before
		// counting.
		Backend.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Late night at the Dock", list.getAdapter().getItem(1));
		assertEquals("Clubs", ((TextView) items.findViewById(R.id.toolbar_title)).getText().toString());
	}

	@Test
	public void theTitleComesFromTheController() throws Exception {
		CategoriesActivity activity = start("NewsCategoriesViewController");
		assertEquals("News", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
	}

	@Test
	public void aFailedLoadHidesTheProgressView() throws Exception {
		// Stopping the server first makes the load fail. The progress view must still end up gone,
		// and no categories are held.
		server.stop();
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class,
				new Intent().putExtra("controller", "NewsCategoriesViewController")).setup().get();
		View progress = activity.findViewById(R.id.progress_component_large);
		Backend.waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(0, activity.getCategories().size());
	}

	@Test
	public void onlyTheLocationsSectionsFeatureImagesAtTheRoot() throws Exception {
		// At the root, the News controller features nothing. The Festivals category, id 2,
		// features three images when opened with NewsViewController.
		assertEquals(0, flipperViews(start("NewsCategoriesViewController")));
		Intent festivals = new Intent().putExtra("controller", "NewsViewController").putExtra("categoryId", "2");
		assertEquals(3, flipperViews(start(festivals)));
	}
}
