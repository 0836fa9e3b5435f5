/*
 * Glide loads the address into a SimpleTarget as a Bitmap, not straight into the view, so the view
 * can be set and made visible only on success. If the load fails, the view keeps whatever
 * visibility it had before.
 */
package com.zalralor.devpackage.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.helpers.UrlHelper;

/**
 * A launcher tile's icon: shown once its image has loaded.
 */
public class LauncherImageView extends ImageView {
	public LauncherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		Glide.with(getContext()).load(UrlHelper.toHttps(url)).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
				setImageBitmap(resource);
				setVisibility(VISIBLE);
			}
		});
	}
}
