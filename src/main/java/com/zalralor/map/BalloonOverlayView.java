/*
 * A map info-window view that shows a marker's title and snippet, with an avatar taken from a data
 * row. The constructor inflates the balloon layout into an inner LinearLayout and keeps its text
 * and image views, and setData then fills them for each marker. When the avatar bitmap arrives,
 * the Glide target calls marker.showInfoWindow() so the map draws the window again. Google Maps
 * shows an info window as a rendered snapshot, which does not follow later changes to the view.
 */
package com.zalralor.map;

import android.app.Activity;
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
import com.zalralor.app_39169.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class BalloonOverlayView extends FrameLayout {
	public static final String TAG = BalloonOverlayView.class.getName();

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;
	/**
	 * The activity serves as Glide's lifecycle owner and as the context of the avatar click
	 * listener.
	 */
	private Activity act;
	private ImageView avatar;

	/**
	 * Create a new BalloonOverlayView.
	 *
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 */
	public BalloonOverlayView(Activity context, int balloonBottomOffset) {
		super(context);

		act  = context;
		// 10 px on the left and right, and the caller's offset at the bottom.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		final LayoutInflater inflater = (LayoutInflater)App.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing layout as root attaches the inflated views to it and returns layout, so the
		// lookups search its children.
		final View v = inflater.inflate(R.layout.map_balloon_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		avatar = (ImageView) v.findViewById(R.id.avatar);

		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * Sets the view data from a given marker and data row.
	 *
	 * @param marker - The marker containing the title and snippet.
	 * @param item - The row containing the profile image, device id and nickname.
	 */
	public void setData(final Marker marker, final DataRow item) {
		layout.setVisibility(VISIBLE);
		// An empty title or snippet hides its view with GONE, so it takes no space.
		if (!Utils.isEmpty(marker.getTitle())) {
			title.setVisibility(VISIBLE);
			title.setText(marker.getTitle());
		} else title.setVisibility(GONE);

		if (!Utils.isEmpty(marker.getSnippet())) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(marker.getSnippet());
		} else snippet.setVisibility(GONE);

		final String imgUrl = item.getValue(R.string.K_PROFILE_IMAGE);
		// Without a profile image URL, neither an image load nor a click listener is set on the
		// avatar.
		if (!Utils.isEmpty(imgUrl)) {
			Glide.with(act)
					.load(UrlHelper.toHttps(imgUrl))
					.asBitmap()
					.centerCrop()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new BitmapImageViewTarget(avatar) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);
							marker.showInfoWindow();
						}
					});
			avatar.setOnClickListener(new OnAvatarClickListener(act, item.getValue(R.string.K_DEVICE_ID), item.getValue(R.string.K_NICKNAME)));
		}
	}
}
