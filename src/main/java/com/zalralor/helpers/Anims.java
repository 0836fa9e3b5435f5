/*
 * Builds alpha animations that fade a view fully in or fully out over 500 ms; each call returns a
 * new Animation instance.
 */
package com.zalralor.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The app's view animations.
 */
public class Anims {
	private static final long DURATION = 500;

	public static Animation newFadeIn() {
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(DURATION);
		return anim;
	}

	public static Animation newFadeOut() {
		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(DURATION);
		return anim;
	}
}
