package com.zalralor.devpackage.home;

import com.zalralor.framework.BaseActivity;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * The home gallery: asks the home screen for its feed, then builds the gallery strategy from the
 * feed's rows.
 */
class HomeGalleryTask extends HomeTaskAbstract {
	HomeGalleryTask(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		((HomeActivity) activity).loadHomeFeed(this);
	}

	AbstractHomeStrategy show(List<DataRow> rows) {
		AbstractHomeStrategy strategy = new InfiniteGalleryStrategy(activity, rows);
		strategy.init();
		return strategy;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}
}
