/*
 * Collects optional styling in a fluent builder and applies it in one pass. The setters only
 * record values and return this. format then finds the framework SearchView's internal child views
 * by their platform id names and styles each one it finds.
 */
package com.zalralor.helpers;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;

/**
 * Colours a framework SearchView: each setter takes a resolved ARGB colour, and format applies
 * them to the view's parts.
 */
public class SearchViewFormatter {
	/**
	 * These are boxed so that null means "not set", and format leaves such parts as they are.
	 */
	private Integer backgroundColor, textColor, hintColor, closeColor, iconOutsideColor;
	private boolean insideSearchIconVisible = true;
	/**
	 * -1 means the view keeps its own input type.
	 */
	private int inputType = -1;

	public SearchViewFormatter setSearchBackGroundColorResource(int color) {
		backgroundColor = color;
		return this;
	}

	public SearchViewFormatter setInsideSearchIconVisible(boolean visible) {
		insideSearchIconVisible = visible;
		return this;
	}

	public SearchViewFormatter setSearchTextColorResource(int color) {
		textColor = color;
		return this;
	}

	public SearchViewFormatter setSearchHintColorResource(int color) {
		hintColor = color;
		return this;
	}

	public SearchViewFormatter setSearchCloseColorResource(int color) {
		closeColor = color;
		return this;
	}

	public SearchViewFormatter setSearchIconOutsideColorResource(int color) {
		iconOutsideColor = color;
		return this;
	}

	public SearchViewFormatter setInputType(int inputType) {
		this.inputType = inputType;
		return this;
	}

	private static View part(SearchView view, String name) {
		// The id is looked up by name in the android package at run time, and format checks each
		// part it gets for null before styling it.
		return view.findViewById(view.getContext().getResources().getIdentifier(name, "id", "android"));
	}

	public SearchView format(SearchView view) {
		if (backgroundColor != null) view.setBackgroundColor(backgroundColor);
		if (inputType != -1) view.setInputType(inputType);
		EditText text = (EditText) part(view, "search_src_text");
		if (text != null) {
			if (textColor != null) text.setTextColor(textColor);
			if (hintColor != null) text.setHintTextColor(hintColor);
		}
		ImageView close = (ImageView) part(view, "search_close_btn");
		// SRC_IN recolours the icon while keeping its shape's alpha.
		if (close != null && closeColor != null) close.setColorFilter(closeColor, PorterDuff.Mode.SRC_IN);
		ImageView outside = (ImageView) part(view, "search_button");
		if (outside != null && iconOutsideColor != null) outside.setColorFilter(iconOutsideColor, PorterDuff.Mode.SRC_IN);
		ImageView inside = (ImageView) part(view, "search_mag_icon");
		// format only hides this icon and never makes it visible again.
		if (inside != null && !insideSearchIconVisible) inside.setVisibility(View.GONE);
		return view;
	}
}
