/*
 * Touch listener for a card view that turns a horizontal swipe or a touch outside the card into a
 * SwipeCallbacks call. It consumes only those events, so the view itself still handles taps.
 */
package com.aldavio.sdk.ui.views;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a card's horizontal swipes (a quarter of its width or more, mostly sideways) and touches
 * outside it; ordinary taps go on to the view.
 */
public class ProximityDialogTouchListener implements View.OnTouchListener {
	public enum Direction {
		DIRECTION_LEFT, DIRECTION_RIGHT, OUTSIDE
	}

	public interface SwipeCallbacks {
		void onSwipe(Direction direction);
	}

	private final View mView;
	private final SwipeCallbacks mCallbacks;
	private float mDownX, mDownY;

	public ProximityDialogTouchListener(View view, SwipeCallbacks callbacks) {
		mView = view;
		mCallbacks = callbacks;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_OUTSIDE:
				mCallbacks.onSwipe(Direction.OUTSIDE);
				return true;
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				// Records the start point but returns false, so the view still receives the tap.
				return false;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				// The threshold is a quarter of the width, but never less than the touch slop. A
				// 400 px card needs 100 px whenever the slop is smaller than that.
				float min = Math.max(mView.getWidth() / 4f, ViewConfiguration.get(mView.getContext()).getScaledTouchSlop());
				// Mostly sideways means |dx| is more than twice |dy|. For example, dx -150 and dy
				// 40 give 150 ≥ 100 and 150 > 80, so the result is DIRECTION_LEFT.
				if (Math.abs(dx) >= min && Math.abs(dx) > 2 * Math.abs(dy)) {
					mCallbacks.onSwipe(dx < 0 ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT);
					return true;
				}
				return false;
			default:
				return false;
		}
	}
}
