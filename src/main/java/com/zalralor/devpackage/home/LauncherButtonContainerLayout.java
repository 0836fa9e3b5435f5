/*
 * Paints a launcher tile's backdrop. setBackgroundUrl has Glide fetch an image, crop it to the
 * given pixel size and install it as the background. setOverlay stacks a coloured child that fills
 * the layout. The caller supplies the target size, normally the tile's converted button size.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.helpers.App;
import com.zalralor.helpers.UrlHelper;

/**
 * Holds a tile's contents. Given a background URL, it stays invisible until that bitmap has loaded.
 */
public class LauncherButtonContainerLayout extends RelativeLayout {
	public static final String TAG = LauncherButtonContainerLayout.class.getName();
	
	public LauncherButtonContainerLayout(final Activity activity) {
		super(activity);
	}
	
	public void setBackgroundUrl(String url, final int newButtonWidth, final int newButtonHeight) {
		url = UrlHelper.toHttps(url);
		Glide.with(getContext())
			.load(url)
			.asBitmap()
			.override(newButtonWidth, newButtonHeight)
			.centerCrop()
			.into(new SimpleTarget<Bitmap>() {
		                    @Override
		                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
		                        // Glide calls this only when a load succeeds, so after a failed
		                        // load the layout keeps its earlier visibility.
		                        setBackground((new BitmapDrawable(resource)));
								setVisibility(View.VISIBLE);
		                    }
		            });
	}
	
	public void setOverlay(final int overlay) {
		// Each call adds one more overlay child, so two calls stack two coloured layers.
		final LinearLayout overlayLayout = new LinearLayout(App.get());
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overlayLayout.setLayoutParams(params); 
		overlayLayout.setBackgroundColor(overlay);
		addView(overlayLayout); 
      }
  }
