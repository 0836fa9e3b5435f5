package com.zalralor.framework;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows: subclasses build each row's view in getView, and may open a tapped row
 * (the adapter is the list's OnItemClickListener).
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	protected final Activity activity;
	protected final LayoutInflater mInflater;
	protected List<DataRow> items = new ArrayList<>();

	protected AbstractListAdapter(Activity activity) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	protected String getString(int resId) {
		return activity.getString(resId);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DataRow getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
