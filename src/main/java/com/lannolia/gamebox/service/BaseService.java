/*
 * Base for data sources that deliver a list to a CallBack on the UI side. getData picks the
 * source, and subclasses implement the local and network reads. isLoading and hasData are set by
 * the subclasses, and getData reads hasData right after getDataFromLocal returns.
 * ConvertCursorToList turns games rows into Game objects.
 */
package com.lannolia.gamebox.service;

import android.content.Context;
import android.database.Cursor;

import com.lannolia.gamebox.db.DbService;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 列表数据服务的基类：先读本地数据库，没有再从网络取
 */
public abstract class BaseService {

	public interface CallBack {
		void onUI(Object object);

		void onError(JSONObject response);
	}

	protected Context context;
	protected CallBack callBack;
	/**
	 * Each service opens its own DbService.
	 */
	protected DbService dbService;
	// 第一次结果到来之前一直算作加载中，游戏中心的首次刷新等三个服务都完成
	protected boolean isLoading = true;
	/**
	 * This must be set by getDataFromLocal. Otherwise it stays false and getData also goes to the
	 * network.
	 */
	protected boolean hasData = false;

	public BaseService(Context context, CallBack callBack) {
		this.context = context;
		this.callBack = callBack;
		dbService = new DbService(context);
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * 刷新时从网络取，否则本地有数据用本地的，没有再从网络取
	 */
	public void getData(boolean isRefreshing) {
		// A refresh skips the local data entirely.
		if (isRefreshing) {
			getDataFromNet();
		} else {
			getDataFromLocal();
			if (!hasData) {
				getDataFromNet();
			}
		}
	}

	public abstract void getDataFromLocal();

	public abstract void getDataFromNet();

	public void setHasData(List<?> list) {
		// A null or empty list counts as no data. For example, setHasData of an empty list gives
		// false.
		hasData = list != null && list.size() > 0;
	}

	/**
	 * games 表（或与它联查）的行转成游戏
	 */
	public List<Game> ConvertCursorToList(Cursor cursor) {
		List<Game> games = new ArrayList<Game>();
		// The cursor needs the gid, base game and share_* columns. It is read to the end and
		// closed here, so callers must not use it afterwards.
		while (cursor.moveToNext()) {
			Game game = new Game();
			game.setId(cursor.getString(cursor.getColumnIndex("gid")));
			game.setName(cursor.getString(cursor.getColumnIndex("name")));
			game.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			game.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			game.setIco(cursor.getString(cursor.getColumnIndex("ico")));
			game.setFake_users(cursor.getInt(cursor.getColumnIndex("fake_users")));
			game.setLandscape(cursor.getString(cursor.getColumnIndex("landscape")));
			Share share = new Share();
			share.setDescription(cursor.getString(cursor.getColumnIndex("share_description")));
			share.setTitle(cursor.getString(cursor.getColumnIndex("share_title")));
			share.setLink(cursor.getString(cursor.getColumnIndex("share_link")));
			share.setIco(cursor.getString(cursor.getColumnIndex("share_ico")));
			game.setShare(share);
			games.add(game);
		}
		cursor.close();
		return games;
	}
}
