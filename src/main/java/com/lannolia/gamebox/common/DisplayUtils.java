/*
 * Static screen metrics.
 */
package com.lannolia.gamebox.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp 换算
 */
public class DisplayUtils {

	public static int SCREEN_WIDTH_PIXELS = 0;
	private static float density = 1;

	/**
	 * Call this before dp2px. Until then density stays 1 and the width stays 0.
	 */
	public static void init(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		SCREEN_WIDTH_PIXELS = metrics.widthPixels;
		density = metrics.density;
	}

	public static int dp2px(float dp) {
		// Adding 0.5 rounds to the nearest pixel. For example, 10dp at density 1.5 gives 15.5,
		// which truncates to 15.
		return (int) (dp * density + 0.5f);
	}
}
