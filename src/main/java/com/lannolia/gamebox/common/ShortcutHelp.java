/*
 * Checks for and adds home-screen shortcuts that reopen a game. Each shortcut launches GameCenter
 * with the game serialized as JSON in the "jsonGame" extra. The JSON uses the key layout that
 * JsonUtils.parse2Game reads.
 */
package com.lannolia.gamebox.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lannolia.gamebox.R;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.ui.GameCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面快捷方式
 */
public class ShortcutHelp {

	/**
	 * This is the launcher's favorites content provider, which is queried by title.
	 */
	private static final String FAVORITES = "content://com.android.launcher.settings/favorites?notify=true";

	private Context context;

	public ShortcutHelp(Context context) {
		this.context = context;
	}

	/**
	 * 在桌面的收藏里按标题查找
	 */
	public static boolean hasShortcut(Context context, String name) {
		// The match is on the exact title, so two games with the same name share one result.
		Cursor cursor = context.getContentResolver().query(Uri.parse(FAVORITES),
				new String[] {"title"}, "title=?", new String[] {name}, null);
		// A null cursor, for example when the provider is unavailable, is treated as no shortcut.
		boolean has = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return has;
	}

	/**
	 * 快捷方式打开游戏中心，游戏以 JSON 放在 jsonGame 里，游戏中心收到后直接打开它
	 */
	public void createShortCut(Game game) {
		Intent launch = new Intent(context, GameCenter.class);
		// ACTION_MAIN lets the launcher start GameCenter from the shortcut.
		launch.setAction(Intent.ACTION_MAIN);
		launch.putExtra("jsonGame", toJson(game).toString());

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// This asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, game.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.game_icon_default));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
	}

	/**
	 * 与 JsonUtils.parse2Game 读取的格式相同
	 */
	private JSONObject toJson(Game game) {
		try {
			Share share = game.getShare();
			// The game's Share must be non-null. Games built by parse2Game always have one.
			return new JSONObject().put("id", game.getId()).put("name", game.getName())
					.put("url", game.getUrl()).put("description", game.getDescription())
					.put("ico", game.getIco()).put("fake_users", game.getFake_users())
					.put("landscape", game.getLandscape())
					.put("share", new JSONObject().put("title", share.getTitle())
							.put("description", share.getDescription())
							.put("link", share.getLink()).put("ico", share.getIco()));
		} catch (JSONException e) {
			// The checked exception is rethrown as unchecked, so createShortCut needs no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}
}
