package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares an item through the system's share sheet: its title, text and image URL, and the app's
 * share link for the item's type and id; with the image itself once a request has loaded it.
 */
public class OnShareClickListener implements View.OnClickListener {
	private final Activity activity;
	private final String guid;
	private final String shareType;
	private final GAScreen screen;
	private String text;
	private String title;
	private String imageUrl;
	private Bitmap image;

	public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
		this.activity = activity;
		this.guid = guid;
		this.shareType = shareType;
		this.screen = screen;
	}

	/** What is shared; extra is not read. */
	public void setShareValues(String text, String title, String imageUrl, Object extra) {
		this.text = text;
		this.title = title;
		this.imageUrl = imageUrl;
	}

	/** Keeps the picture the request loads, to be shared with the text. */
	public RequestListener<String, Bitmap> getShareImageRequestListener() {
		return new RequestListener<String, Bitmap>() {
			@Override
			public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
				image = resource;
				return false;
			}
		};
	}

	@Override
	public void onClick(View v) {
		GATrackingHelper.trackShare(screen);
		List<String> lines = new ArrayList<>();
		for (String line : new String[]{title, text, imageUrl}) {
			if (!TextUtils.isEmpty(line)) lines.add(line);
		}
		lines.add(Uri.parse(ConfigManager.get().getSocialShareLink()).buildUpon()
				.appendQueryParameter("type", shareType).appendQueryParameter("id", guid).toString());
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
		String picture = image == null ? null
				: MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, title, null);
		send.setType(picture == null ? "text/plain" : "image/*");
		if (picture != null) send.putExtra(Intent.EXTRA_STREAM, Uri.parse(picture));
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
	}
}
