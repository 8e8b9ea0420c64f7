/*
 * Keeps banners, games, play history and cached-game records in a SQLite database opened through
 * DbHelper. Each add method copies an entity's getters into ContentValues and writes them with
 * replace, so a row that conflicts with a unique key already present takes the old row's place.
 * Each entity delete matches on a single id column. History and cache rows hold only a gid and a
 * timestamp, and getHistory and getCacheGames join them with games, so an entry comes back only
 * when its game is stored too.
 */
package com.lannolia.gamebox.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;

import java.util.HashMap;
import java.util.Map;

public class DbService implements IDbService {

	private static final String TAG = DbService.class.getSimpleName();

	private DbHelper mHelper;

	public DbService(Context context) {

		mHelper = new DbHelper(context);
	}

	@Override
	public void addItem(String table, ContentValues values) {
		// replace inserts the row, first removing any existing row it conflicts with on a unique
		// constraint.
		getDb().replace(table, null, values);
	}

	@Override
	public void delItem(String table, Map<String, String> params) {
		// Each map entry runs its own delete with column=? and the value bound as the argument, so
		// a row matching any one entry is removed.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			getDb().delete(table, entry.getKey() + "=?",
					getStrings(entry.getValue()));
		}
	}

	@Override
	public void delAllItem(String table) {
		getDb().delete(table, null, null);
	}

	@Override
	public void update(String table, ContentValues values) {
	}

	@Override
	public Cursor query(String sql, String args) {
		// With no args the SQL runs without bindings; otherwise args is bound as the SQL's single
		// parameter.
		if (args == null) {
			return getDb().rawQuery(sql, null);
		}
		return getDb().rawQuery(sql,getStrings(args));
	}

	public void addBanner(Banner banner) {
		ContentValues values = new ContentValues();
		values.put("bid", banner.getId());
		values.put("name", banner.getName());
		values.put("url", banner.getUrl());
		values.put("image", banner.getImage());
		values.put("landscape", banner.getLandscape());
		values.put("type", banner.getType().getType());

		addItem("banner", values);
	}

	public void delBanner(Banner banner) {
		delItem("banner", getParams("bid",
				banner.getId()));
	}

	public void addGame(Game game) {
		ContentValues values = new ContentValues();
		values.put("gid", game.getId());
		values.put("name", game.getName());
		values.put("url", game.getUrl());
		values.put("description", game.getDescription());
		values.put("ico", game.getIco());
		values.put("fake_users", game.getFake_users());
		values.put("landscape", game.getLandscape());
		// The share columns are read from the game's Share object, so getShare() must not return
		// null here.
		values.put("share_description", game.getShare().getDescription());
		values.put("share_title", game.getShare().getTitle());
		values.put("share_link", game.getShare().getLink());
		values.put("share_ico", game.getShare().getIco());

		addItem("games", values);
	}

	public void delGame(Game game) {
		delItem("games", getParams("gid",
				game.getId()));
	}

	public void addHistory(Game game) {
		ContentValues values = new ContentValues();
		values.put("gid", game.getId());
		values.put("play_time", System.currentTimeMillis());

		addItem("history", values);
		// The table is counted after the insert, so the trim runs only once the new row makes 21.
		// Every row that shares the minimum play_time is deleted together.
		Cursor cursor = query("select count(*) from history", null);
		cursor.moveToFirst();
		int num = cursor.getInt(0);
		cursor.close();
		// keep at most 20 history entries: drop the oldest one
		if (num >= 21) {
			cursor = query(
					"select min(play_time) from history", null);
			cursor.moveToFirst();
			// The minimum is turned into text because delete only takes string arguments.
			String min = cursor.getLong(0)+"";
			cursor.close();
			getDb().delete(
						"history",
						"play_time=?",
						new String[] {min});
		}
	}

	public void delHistory(Game game) {
		delItem("history", getParams("gid",
				game.getId()));
	}

	public void addCacheGame(Game game) {
		ContentValues values = new ContentValues();
		values.put("gid", game.getId());
		values.put("cache_time", System.currentTimeMillis());

		addItem("cache", values);
	}

	public void delCacheGame(Game game) {
		delItem("cache", getParams("gid",
				game.getId()));
	}

	public void delAllBanner() {
		delAllItem("banner");
	}

	public void delAllGame() {
		delAllItem("games");
	}

	public void delAllHistory() {
		delAllItem("history");
	}

	public void delAllCacheGame() {
		delAllItem("cache");
	}

	public Cursor getBanners() {
		return query("select * from banner",null);
	}

	/**
	 * page is 1-based: with per 10, page 1 gives offset 0 and page 3 gives offset 20. With no
	 * order by, pages follow SQLite's row order.
	 */
	public Cursor getGames(int page, int per) {
		return getDb().rawQuery(
				"select * from games limit " + per
						+ " offset " + (page - 1) * per, null);
	}

	public Cursor getHistory() {
		// The join drops history rows whose game is missing from games, and the most recent play
		// comes first.
		return getDb().rawQuery(
				"select * from history,games where history.gid=games.gid"
						+ " order by play_time desc", null);
	}

	public Cursor getCacheGames() {
		return getDb().rawQuery(
				"select * from cache,games where cache.gid=games.gid"
						+ " order by cache_time desc", null);
	}

	@SuppressLint("NewApi")
	@Override
	public void close() {
		Log.d(TAG, "database " + mHelper.getDatabaseName() + " close");
		mHelper.close();
	}

	private SQLiteDatabase getDb() {
		// getWritableDatabase opens or creates the database on first use and hands back the open
		// instance after that.
		return mHelper.getWritableDatabase();
	}

	private String[] getStrings(String... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = args[i];
		}
		return values;
	}

	/**
	 * Builds the one-entry map that lets each entity delete reuse delItem.
	 */
	private HashMap<String, String> getParams(String column, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(column, value);
		return params;
	}
}
