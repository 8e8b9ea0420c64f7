/*
 * Gives each game-box screen a window with no title bar, a hidden soft keyboard that resizes the
 * layout, immersive fullscreen on KitKat and later when the window is fullscreen, and a
 * top-aligned title view built in onCreate. Subclasses add viewTitle to their own layout and
 * configure it through setTitleViewParams.
 */
package com.lannolia.gamebox.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lannolia.gamebox.view.CommonTitleView;
import com.lannolia.ghost.crosswalk.XActivity;

/**
 * 
 * 利用这个abs类 不用来为每个acitivity重复写一些喜爱你
 * 
 * 
 */
public abstract class BaseActivity extends XActivity {

	protected CommonTitleView viewTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs ahead of super.onCreate and any setContentView, because requestWindowFeature must
		// be called before content is added.
		initScreen();

		super.onCreate(savedInstanceState);
		// Builds viewTitle here, so it already exists when a subclass returns from super.onCreate
		// and adds it to its layout.
		getTitleView();

	}

	/**
	 * 初始化窗口
	 * 
	 */
	@SuppressLint("NewApi")
	private void initScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		enterFullscreen();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onWindowFocusChanged(boolean hasFocus) {
		// Applied again on each focus change, so the system bars hide again when focus comes back,
		// for example after a dialog closes.
		enterFullscreen();
		super.onWindowFocusChanged(hasFocus);
	};

	@SuppressLint("NewApi")
	private void enterFullscreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Acts only when FLAG_FULLSCREEN is already set on the window; otherwise the system UI
			// is left as it is.
			if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
				View decorView = getWindow().getDecorView();
				int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 0x00000100
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 0x00000200
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 0x00000400
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 0x00000002
						| View.SYSTEM_UI_FLAG_FULLSCREEN // 0x00000004
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 0x00001000
				decorView.setSystemUiVisibility(uiOption);
			}
		}
	}

	protected abstract void setTitleViewParams();

	private CommonTitleView getTitleView() {
		viewTitle = new CommonTitleView(this);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		viewTitle.setLayoutParams(titleParams);
		return viewTitle;
	}

	protected int getTitleViewHeight() {
		// -1 means no title view has been built yet.
		return viewTitle != null ? (int) viewTitle.getTitleHeight() : -1;
	}
	
}
