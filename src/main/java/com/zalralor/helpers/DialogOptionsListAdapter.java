/*
 * Shows a list of OptionItem entries as single-line text rows, one per item, with each row's id
 * equal to its position.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The rows of an options dialog: each option's title, in the order given. */
public class DialogOptionsListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<OptionItem> items = new ArrayList<>();

	public DialogOptionsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself rather than a copy, then tells the attached list to rebuild its
	 * rows.
	 */
	public void setItems(ArrayList<OptionItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public OptionItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the cast holds because every row this adapter creates
		// comes from simple_list_item_1, whose root is a TextView.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		row.setText(items.get(position).title);
		return row;
	}

	/** An option: its title; icon and value are kept for the caller. */
	public class OptionItem {
		/**
		 * OptionItem is a non-static inner class, so it is built through an adapter, e.g.
		 * adapter.new OptionItem(null, "Share", 1).
		 */
		public final Object icon;
		public final String title;
		public final Object value;

		public OptionItem(Object icon, String title, Object value) {
			this.icon = icon;
			this.title = title;
			this.value = value;
		}
	}
}
