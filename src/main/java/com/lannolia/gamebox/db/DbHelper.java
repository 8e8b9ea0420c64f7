/*
 * Creates the local SQLite schema. The banner and games tables hold the fields of Banner and Game,
 * with the game's Share flattened into share_* columns. The history and cache tables store one
 * time per game id, which links them to games by gid.
 */
package com.lannolia.gamebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：轮播图、游戏、最近玩、缓存。每张表的 id 列唯一，replace() 以此覆盖同一条记录。
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gamebox.db";
	private static final int VERSION = 1;

	public DbHelper(Context context) {
		// SQLiteOpenHelper calls onCreate only when the database file does not yet exist, so
		// schema changes need a higher VERSION.
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table banner (bid text primary key, name text, url text,"
				+ " image text, landscape text, type text)");
		// These column names must match those read by BaseService.ConvertCursorToList.
		db.execSQL("create table games (gid text primary key, name text, url text,"
				+ " description text, ico text, fake_users integer, landscape text,"
				+ " share_description text, share_title text, share_link text, share_ico text)");
		db.execSQL("create table history (gid text primary key, play_time integer)");
		db.execSQL("create table cache (gid text primary key, cache_time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
