package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A horizontal gallery over an adapter whose count exceeds its items (endless scrolling); the page
 * control shows the selected item among the real ones.
 */
@SuppressWarnings("deprecation")
public class InfiniteGallery extends Gallery implements AdapterView.OnItemSelectedListener {
	private PageControl pageControl;
	private int itemCount;

	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(this);
	}

	public void setPageControl(PageControl pageControl, int itemCount) {
		this.pageControl = pageControl;
		this.itemCount = itemCount;
		pageControl.setPageCount(itemCount);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (pageControl != null && itemCount > 0) pageControl.setCurrentPage(position % itemCount);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
