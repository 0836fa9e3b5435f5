/*
 * Builds one action-panel button as a centred row holding an icon-font glyph and a counter, both
 * coloured from one colour state list made of two theme colours, with the click listener set on
 * the whole row.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_39169.R;
import com.zalralor.config.ThemeManager;

/**
 * A button of the detail screens' action panel: its icon, in the accent colour while selected
 * (favourite set, like voted), and a counter shown when asked.
 */
public class ActionButton extends LinearLayout {
	/**
	 * Each type names the string resource that holds its glyph in the icon font.
	 */
	public enum Type {
		SHARE(R.string.ic_share), FAVORITE(R.string.ic_favorite), LIKE(R.string.ic_like), COMMENT(R.string.ic_content_comment);

		final int icon;

		Type(int icon) {
			this.icon = icon;
		}
	}

	private final TextView counter;

	public ActionButton(Context context, Type type, OnClickListener listener) {
		super(context);
		setGravity(Gravity.CENTER);
		// Icon and counter share this list, so both change colour together when the button's state
		// changes.
		ColorStateList colors = ThemeManager.buildColorStateList(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR),
				ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		FontIcon icon = new FontIcon(context);
		icon.setText(type.icon);
		icon.setTextSize(22);
		icon.setTextColor(colors);
		addView(icon);
		counter = new TextView(context);
		counter.setTextColor(colors);
		counter.setPadding(8, 0, 0, 0);
		// Stays hidden until setCounterVisible(true); setCounterValue alone does not show it.
		counter.setVisibility(GONE);
		addView(counter);
		setOnClickListener(listener);
	}

	public void setCounterValue(String value) {
		counter.setText(value);
	}

	public void setCounterVisible(boolean visible) {
		counter.setVisibility(visible ? VISIBLE : GONE);
	}
}
