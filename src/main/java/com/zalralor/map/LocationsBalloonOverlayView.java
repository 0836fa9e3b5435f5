/*
 * A map info-window view whose content comes from the marker's snippet, which holds JSON for
 * MarkerSnippet. setData shows the title and an optional icon, and it always hides the snippet
 * view. The isSecondTime flag limits the refresh: while it is false, the first finished icon load
 * sets it true and calls marker.showInfoWindow() once. setIsSecondTime lets the owner set the flag
 * again.
 */
package com.zalralor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zalralor.app_39169.R;
import com.zalralor.devpackage.locations.MarkerSnippet;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;

public class LocationsBalloonOverlayView extends FrameLayout {
	public static final String TAG = LocationsBalloonOverlayView.class.getName();

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	private ImageView icon;
	/**
	 * This value is unboxed on each icon load, so it must not be null.
	 */
	private Boolean isSecondTime;

	public void setIsSecondTime(Boolean isSecondTime) {
		this.isSecondTime = isSecondTime;
	}

	/**
	 * Create a new LocationsBalloonOverlayView.
	 *
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 */
	public LocationsBalloonOverlayView(Context context, int balloonBottomOffset, boolean isSecond) {
		super(context);

		// isSecond seeds the refresh flag, so passing true means no refresh after a load.
		setPadding(10, 0, 10, balloonBottomOffset);
		isSecondTime = isSecond;

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		// Passing layout as root attaches the inflated views to it and returns layout, so the
		// lookups search its children.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		icon = (ImageView) v.findViewById(R.id.avatar);

		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given overlay item.
	 *
	 */
	public void setData(final Marker marker) {
		layout.setVisibility(VISIBLE);

		// The whole snippet string is parsed as JSON, and its fields, not the raw text, feed the
		// views.
		MarkerSnippet content = new Gson().fromJson(marker.getSnippet(), MarkerSnippet.class);

		String imgUrl = content.getImgUrl();
		// "0" counts as no image, the same as an empty URL, and the icon is hidden (shown again for an image).
		if (!Utils.isEmpty(imgUrl) && !imgUrl.equals("0")) {
			icon.setVisibility(VISIBLE);
			// The layout's context is Glide's lifecycle owner here, because no activity is stored.
			Glide.with(layout.getContext())
					.load(UrlHelper.toHttps(imgUrl))
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(icon) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							if (!isSecondTime) {
								isSecondTime = true;
								marker.showInfoWindow();
							}
						}
					});
		}
		else {
			icon.setVisibility(GONE);
		}

		if (!Utils.isEmpty(content.getTitle())) {
			title.setVisibility(VISIBLE);
			title.setText(content.getTitle());
		} else title.setVisibility(GONE);

		// The raw snippet is JSON, so it is never shown as text.
		snippet.setVisibility(GONE);

	}
}
