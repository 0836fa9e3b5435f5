package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: a query typed in the toolbar's search view lists the titles of the search feed's rows.
 */
public class SearchResultsActivity extends BaseActivity implements SearchView.OnQueryTextListener {
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(getString(R.string.search));
		((ToolbarView) findViewById(R.id.toolbar_view)).addSearchView().setOnQueryTextListener(this);
		list = findViewById(R.id.list);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		DataAccess.newInstance().getFreshData(confMan.getSearchUrl(query), AppSections.SEARCH_RESULTS, this);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String text) {
		return false;
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> {
			List<String> titles = new ArrayList<>();
			for (DataRow row : ((AbstractDataRowModel) data).getData()) titles.add(row.getValue(R.string.K_TITLE));
			list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		});
	}
}
