package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The detail screens' row of action buttons, in equal widths. */
public class ActionPanel extends LinearLayout {

	public ActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
		return new ActionButton(getContext(), type, listener);
	}

	/** Shows these buttons, in this order, in place of any before. */
	public void setUpActionButtons(ActionButton[] buttons) {
		removeAllViews();
		for (ActionButton button : buttons) {
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
