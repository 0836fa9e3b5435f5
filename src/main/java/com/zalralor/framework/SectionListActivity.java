package com.zalralor.framework;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.app_39169.R;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists the titles of a section's rows, as DataAccess hands them on (none when it hands on an error).
 */
public class SectionListActivity extends BaseActivity {
	protected ListView list;

	/** The list layout, its background and the toolbar with the title. */
	protected void setUpList(String title) {
		setContentView(R.layout.activity_list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(title);
		list = findViewById(R.id.list);
	}

	/** Opened with a feed's "url" (a category's items, as the batch download fetches them): its rows. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (serviceUrl == null) return;
		setUpList(title);
		DataAccess.newInstance().getData(serviceUrl, AppSections.ITEMS, this);
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> {
			List<String> titles = new ArrayList<>();
			for (DataRow row : ((AbstractDataRowModel) data).getData()) titles.add(row.getValue(R.string.K_TITLE));
			show(titles);
		});
	}

	/** No rows ("Zero Records") or a failed fetch: the list shows none. */
	@Override
	public void onDataError(Exception e) {
		handler.post(() -> show(new ArrayList<>()));
	}

	private void show(List<String> titles) {
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
	}
}
