/*
 * Static factory that builds a TranslateAnimation with its duration, fill-after flag and listener
 * set in one call.
 */
package com.lannolia.gamebox.common;

import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public class CommonAnimation {

	public static TranslateAnimation GetTranslateAnimation(float fromX, float toX, float fromY,
			float toY, long duration, boolean fillAfter, AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(listener);
		return animation;
	}
}
