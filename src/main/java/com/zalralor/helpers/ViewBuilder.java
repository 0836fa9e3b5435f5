package com.zalralor.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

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

	/** The type-a-comment bar in the comment bar's colours, with its add-photo, remove-photo and send controls. */
	public static void postCommentLayout(View bar, View.OnClickListener addPhoto, View.OnClickListener removePhoto, View.OnClickListener post) {
		bar.setBackgroundColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_BG_COLOR));
		((TextView) bar.findViewById(R.id.comment_text)).setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_TEXT_COLOR));
		((TextView) bar.findViewById(R.id.add_photo)).setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));
		((TextView) bar.findViewById(R.id.send_button)).setTextColor(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_ICON_COLOR));
		bar.findViewById(R.id.photo_icon_layout).setOnClickListener(addPhoto);
		bar.findViewById(R.id.photo_attached_layout).setOnClickListener(removePhoto);
		bar.findViewById(R.id.send_button).setOnClickListener(post);
	}

	public static RecyclerView.ItemDecoration recyclerDivider() {
		return new DividerItemDecoration(App.get(), DividerItemDecoration.VERTICAL);
	}

	/** A tab's title in the tab colours, the selected one's when selected; icon is not read. */
	public static View setUpTabView(String title, Object icon, Context context) {
		TextView tab = new TextView(context);
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(ThemeManager.buildColorStateList(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_TITLE_COLOR),
				ThemeManager.get().getColor(R.string.K_TAB_ACTIVE_TITLE_COLOR)));
		return tab;
	}
}
