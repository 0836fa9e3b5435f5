/*
 * Builds a sideways-scrolling row of launcher tiles, one per configured tab, and keeps an optional
 * page indicator in step with it. Call init only once the view has layout params and an Activity
 * context, because each tile takes its height from those params. setPageControl may come before or
 * after init, since it asks for a layout that recounts the pages.
 */
package com.zalralor.devpackage.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.web.WebPageActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;

/**
 * The launcher: a tile per tab of the configuration, in a row that scrolls by pages; a tile opens
 * the screen its tab names (categories for a ...CategoriesViewController, the web page for a url).
 */
public class LauncherHorizontalView extends HorizontalScrollView {
	static final String CATEGORIES = "com.zalralor.devpackage.categories.CategoriesActivity";
	private final LinearLayout row;
	private PageControl pageControl;

	public LauncherHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// HorizontalScrollView may host only one direct child, so every tile goes into this row
		// rather than into the scroll view.
		row = new LinearLayout(context);
		addView(row);
		setHorizontalScrollBarEnabled(false);
	}

	public void init() {
		for (final DataRow tab : ConfigManager.get().getTabData()) {
			LauncherButton button = new LauncherButton((Activity) getContext(), getLayoutParams().height);
			button.init(tab);
			button.setOnClickListener(v -> open(tab));
			row.addView(button);
		}
	}

	private void open(DataRow tab) {
		String controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		String url = tab.getValue(R.string.K_URL);
		Intent intent = new Intent().putExtra("title", tab.getValue(R.string.ICON_TEXT));
		// A tab whose controller maps to a section opens categories even if it also has a url. A
		// tab with neither does nothing when clicked.
		if (!Utils.isEmpty(ConfigManager.getSectionForCategory(controller))) {
			intent.setClassName(getContext(), CATEGORIES).putExtra("controller", controller);
		} else if (!Utils.isEmpty(url)) {
			intent.setClass(getContext(), WebPageActivity.class).putExtra("url", url);
		} else {
			return;
		}
		getContext().startActivity(intent);
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Pages are counted with rounding up, in floating point so partial pages count: a 2500 px
		// row in a 1080 px view gives 2.31, so 3 pages.
		if (pageControl != null && getWidth() > 0) pageControl.setPageCount((int) Math.ceil(row.getWidth() / (double) getWidth()));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Half a width is added so the nearest page wins: with width 1080, l = 600 gives 1140 /
		// 1080 = page 1, and l = 500 gives page 0.
		if (pageControl != null && getWidth() > 0) pageControl.setCurrentPage((l + getWidth() / 2) / getWidth());
	}
}
