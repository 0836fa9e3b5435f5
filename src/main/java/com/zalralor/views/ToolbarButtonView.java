/*
 * Makes a toolbar button that fills the bar's height and wraps its width, showing a string
 * resource either as a 22sp icon glyph or as a 16sp bold label, in the theme's toolbar icon
 * colour.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zalralor.app_39169.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * A toolbar button: an icon-font glyph (isIcon) or a text label, in the toolbar's icon colour.
 */
public class ToolbarButtonView extends FontIcon {
	public ToolbarButtonView(Context context, int stringRes, boolean isIcon) {
		super(context);
		// Labels replace the icon typeface set by FontIcon's constructor with the default bold;
		// icons keep it.
		if (!isIcon) setTypeface(Typeface.DEFAULT_BOLD);
		setText(context.getString(stringRes));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, isIcon ? 22 : 16);
		setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
		setGravity(Gravity.CENTER);
		setPadding(Utils.pix(12), 0, Utils.pix(12), 0);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
