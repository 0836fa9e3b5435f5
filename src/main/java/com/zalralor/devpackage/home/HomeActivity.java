package com.zalralor.devpackage.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * The launcher activity: the home screen built by HomeUserInterfaceTask, its gallery from the home
 * feed, and the feed's modal (title, detail text, action button) as a dialog when it has one.
 */
public class HomeActivity extends BaseActivity {
	private HomeTaskAbstract uiTask;
	private HomeGalleryTask galleryTask;
	private AbstractHomeStrategy strategy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiTask = new HomeUserInterfaceTask(this);
		uiTask.execute();
	}

	/** Loads the home feed; its rows go to the gallery task, its modal to a dialog. */
	void loadHomeFeed(HomeGalleryTask task) {
		galleryTask = task;
		DataAccess.newInstance().getData(confMan.getHomeUrl(), AppSections.HOME, this);
	}

	@Override
	public void onDataReady(final Object data) {
		handler.post(() -> {
			if (isDestroyed()) return;
			HomeModel home = (HomeModel) data;
			strategy = galleryTask.show(home.getData());
			showModal(home.getModalDataRow());
		});
	}

	private void showModal(final DataRow modal) {
		if (modal == null) return;
		final String url = modal.getValue(HomeModel.ACTION_URL);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(modal.getValue(HomeModel.TITLE))
				.setMessage(modal.getValue(HomeModel.DETAIL_TEXT)).setNegativeButton(android.R.string.cancel, null);
		if (!Utils.isEmpty(url)) {
			dialog.setPositiveButton(modal.getValue(HomeModel.ACTION_TITLE),
					(d, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
		}
		dialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		uiTask.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (strategy != null) strategy.resume();
	}

	@Override
	protected void onStop() {
		uiTask.stop();
		super.onStop();
	}
}
