/*
 * Base for the home screen's layouts. A subclass builds its views over the shared row list in init
 * and can refresh them in resume, which HomeActivity calls from onResume once a strategy exists.
 * Acting as the click listener, it opens a tapped row's K_URL with an ACTION_VIEW intent and
 * ignores rows whose URL is empty.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * How the home screen shows the feed's rows (home is the screen's content view); a tapped row
 * opens its link.
 */
abstract class AbstractHomeStrategy implements AdapterView.OnItemClickListener {
	protected final List<DataRow> data;
	protected final View home;
	private final FragmentActivity activity;

	AbstractHomeStrategy(FragmentActivity activity, List<DataRow> data) {
		this.activity = activity;
		this.data = data;
		home = activity.findViewById(android.R.id.content);
	}

	public abstract void init();

	public void resume() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes the shared list directly, so an adapter must show the rows in the same
		// order as data.
		String url = data.get(position).getValue(R.string.K_URL);
		if (!Utils.isEmpty(url)) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
