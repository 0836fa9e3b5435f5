/*
 * Shows one picture full screen. After the layout, window background and toolbar are set up, Glide
 * loads the "thumbnail" extra's URL, converted to https, with the app's placeholder shown while it
 * loads. A missing or empty extra skips loading and leaves the image view as the layout sets it.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.app_39169.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.UrlHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/** A picture full screen: the "thumbnail" extra's image under the "title" extra. */
public class PhotoViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		configToolBar();
		String image = extras.getString("thumbnail");
		if (!Utils.isEmpty(image)) {
			Glide.with(this).load(UrlHelper.toHttps(image)).placeholder(Utils.getPlaceholderId()).into((ImageView) findViewById(R.id.photo));
		}
	}
}
