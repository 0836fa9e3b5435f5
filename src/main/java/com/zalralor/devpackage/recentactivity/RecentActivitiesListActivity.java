package com.zalralor.devpackage.recentactivity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent activities: the titles of the recent-activity feed's rows.
 */
public class RecentActivitiesListActivity extends BaseActivity {
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar(getString(R.string.recent_activities));
		list = findViewById(R.id.list);
		DataAccess.newInstance().getFreshData(confMan.getRecentActivityUrl("1"), AppSections.RECENT_ACTIVITY, this);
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
