/*
 * Runs a search for each submitted query. A fresh network fetch bypasses the disk cache, and its
 * rows come back to this activity as the data listener, where SectionListActivity handles them.
 * Typing alone fetches nothing.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.SearchView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.SectionListActivity;
import com.zalralor.views.ToolbarView;

/**
 * Search: a query typed in the toolbar's search view lists the titles of the search feed's rows.
 */
public class SearchResultsActivity extends SectionListActivity implements SearchView.OnQueryTextListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpList(getString(R.string.search));
		((ToolbarView) findViewById(R.id.toolbar_view)).addSearchView().setOnQueryTextListener(this);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Each submit uses a new DataAccess, so an earlier request's instance is not reused;
		// returning true tells the search view the submit is handled.
		DataAccess.newInstance().getFreshData(confMan.getSearchUrl(query), AppSections.SEARCH_RESULTS, this);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Returning false leaves text changes to the search view's default handling.
		return false;
	}
}
