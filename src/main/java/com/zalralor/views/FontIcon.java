package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.helpers.App;

/**
 * A TextView in the app's icon font (assets/fonts/iconfont.ttf): its text is an icon's glyph.
 */
public class FontIcon extends TextView {
	public static Typeface iconTypeface = Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf");

	public FontIcon(Context context) {
		super(context);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(iconTypeface);
	}
}
