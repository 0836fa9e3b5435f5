package com.zalralor.framework;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.app_39169.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists the titles of a section's rows, as DataAccess hands them on.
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

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> {
			List<String> titles = new ArrayList<>();
			for (DataRow row : ((AbstractDataRowModel) data).getData()) titles.add(row.getValue(R.string.K_TITLE));
			list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		});
	}
}
