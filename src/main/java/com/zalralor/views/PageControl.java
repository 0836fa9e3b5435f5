/*
 * Draws page-indicator dots from two numbers, the page count and the current page; each setter
 * stores its value and invalidates, so the next draw uses it.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot in the active colour.
 */
public class PageControl extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;
	private int activeColor = Color.WHITE;

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActiveColor(int color) {
		activeColor = color;
		invalidate();
	}

	public void setPageCount(int count) {
		pageCount = count;
		invalidate();
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is a quarter of the height, centres sit 4r apart, and the row is centred:
		// width 200, height 20 and 3 pages give r 5, step 20 and centres at 80, 100 and 120.
		float r = getHeight() / 4f, step = r * 4, x = (getWidth() - step * (pageCount - 1)) / 2f;
		for (int i = 0; i < pageCount; i++, x += step) {
			// A currentPage outside 0..pageCount-1 leaves every dot in the fixed inactive colour.
			paint.setColor(i == currentPage ? activeColor : 0x80888888);
			canvas.drawCircle(x, getHeight() / 2f, r, paint);
		}
	}
}
