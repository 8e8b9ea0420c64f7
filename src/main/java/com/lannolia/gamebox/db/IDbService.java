/*
 * Lists the local database operations: add, delete by column params, clear a table, update, raw
 * query and close.
 */
package com.lannolia.gamebox.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Map;

public interface IDbService {
	void addItem(String table, ContentValues values);

	void delItem(String table, Map<String, String> params);

	void delAllItem(String table);

	void update(String table, ContentValues values);

	/**
	 * The query takes a single argument string rather than an array.
	 */
	Cursor query(String sql, String args);

	void close();
}
