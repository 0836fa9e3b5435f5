package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.zalralor.app_39169.R;
import com.zalralor.config.ThemeManager;

/**
 * Gives the app's views the theme of the configuration.
 */
public class ViewBuilder {
	public static void windowBackground(View view) {
		view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
	}

	public static void contentTitleText(TextView view, String text) {
		view.setText(text);
		view.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
	}

	/** A list row: the pressed colour when pressed, else the content background. */
	public static void listViewRow(View row, int position) {
		row.setBackground(ThemeManager.FACTORY.newListColorStates());
	}

	/** As listViewRow, with the row enabled or not; extra is not read. */
	public static View listViewRow(View row, int position, boolean enabled, Object extra) {
		listViewRow(row, position);
		row.setEnabled(enabled);
		return row;
	}

	public static void checkBox(CheckBox checkBox) {
		CompoundButtonCompat.setButtonTintList(checkBox,
				ColorStateList.valueOf(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR)));
	}

	public static void hideSoftKeyboard(View view) {
		keyboard(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(View view) {
		view.requestFocus();
		keyboard(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	private static InputMethodManager keyboard(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
