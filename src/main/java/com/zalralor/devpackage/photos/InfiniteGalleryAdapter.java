/*
 * Feeds a Gallery with image views. setItems swaps the list and refreshes the widget, and
 * setImageUrlKey picks which row value holds the picture address. Set the key before the gallery
 * asks for views, because getView reads it for every position.
 */
package com.zalralor.devpackage.photos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The home gallery's photos: position p shows item (p + getHelpVal()) % items, over a count 100
 * times the items so the gallery scrolls on endlessly.
 */
@SuppressWarnings("deprecation")
public class InfiniteGalleryAdapter extends BaseAdapter {
	private static final int REPEAT = 100;
	private final FragmentActivity activity;
	private List<DataRow> items = new ArrayList<>();
	private String imageUrlKey;

	public InfiniteGalleryAdapter(FragmentActivity activity) {
		this.activity = activity;
	}

	public void setImageUrlKey(String key) {
		imageUrlKey = key;
	}

	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no items the count is 0, so the gallery never asks getItem for a position, and the
		// modulo by items.size() is never reached with zero.
		return items.size() * REPEAT;
	}

	/** The offset from a position to its item; 0, so position p shows item p % items. */
	public int getHelpVal() {
		return 0;
	}

	@Override
	public DataRow getItem(int position) {
		// With 7 items, position 23 gives (23 + 0) % 7 = 2, so item 2.
		return items.get((position + getHelpVal()) % items.size());
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, not items: one item shown at positions 2 and 9 gets two ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view gets its layout params, scale type and placeholder reset each time, so
		// it never shows the previous item's picture while the new one loads.
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageResource(Utils.getPlaceholderId());
		String url = getItem(position).getValue(imageUrlKey);
		// With an empty address only the placeholder shows.
		if (!Utils.isEmpty(url)) Glide.with(activity).load(UrlHelper.toHttps(url)).placeholder(Utils.getPlaceholderId()).into(view);
		return view;
	}
}
