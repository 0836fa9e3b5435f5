/*
 * Sets up the section list under the recent-activities title, then requests the recent activity
 * feed with the argument "1", this screen being the listener that receives the rows.
 */
package com.zalralor.devpackage.recentactivity;

import android.os.Bundle;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.SectionListActivity;

/**
 * The recent activities: the titles of the recent-activity feed's rows.
 */
public class RecentActivitiesListActivity extends SectionListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpList(getString(R.string.recent_activities));
		DataAccess.newInstance().getFreshData(confMan.getRecentActivityUrl("1"), AppSections.RECENT_ACTIVITY, this);
	}
}
