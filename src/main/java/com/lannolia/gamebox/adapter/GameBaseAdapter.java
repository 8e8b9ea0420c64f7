/*
 * Base for game list adapters that dims a row's game icon while it is pressed. Subclasses build
 * the row view and then call super.getView, which attaches the touch handling. Owners call
 * clearColorFilter to undo the dimming.
 */
package com.lannolia.gamebox.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannolia.gamebox.R;

/**
 * 游戏列表的基类：按下时游戏图标变暗，抬起时由 clearColorFilter 恢复
 */
public abstract class GameBaseAdapter extends BaseAdapter {

	/**
	 * Only the most recently pressed icon is remembered, so clearColorFilter restores that one
	 * icon alone.
	 */
	private ImageView pressedIcon = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must contain iv_game_icon, and convertView must already be inflated by
		// the subclass.
		final ImageView icon = (ImageView) convertView.findViewById(R.id.iv_game_icon);
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// MULTIPLY with gray darkens every pixel of the icon.
					icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					pressedIcon = icon;
				}
				// 不消费，点击仍由列表处理
				return false;
			}
		});
		return convertView;
	}

	public void clearColorFilter() {
		if (pressedIcon != null) {
			pressedIcon.clearColorFilter();
			pressedIcon = null;
		}
	}
}
