/*
 * Handles the back key so that the activity finishes only on a second press.
 */
package com.lannolia.gamebox.common;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 两秒内再按一次返回键才退出
 */
public class ExitHelp {

	private static final long INTERVAL = 2000;
	// 静态保存：调用方每次按键都新建一个 ExitHelp
	private static long lastPressTime = 0;

	private Activity activity;

	public ExitHelp(Activity activity) {
		this.activity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, String message) {
		long now = System.currentTimeMillis();
		// A gap over 2000 ms, or the very first press (when the stored time is 0), only shows the
		// hint.
		if (now - lastPressTime > INTERVAL) {
			lastPressTime = now;
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		} else {
			// Resetting to 0 means the next press starts a new cycle.
			lastPressTime = 0;
			activity.finish();
		}
		return true;
	}
}
