/*
 * Loads the recently played games from local history only. There is no network source.
 */
package com.lannolia.gamebox.service;

import android.content.Context;

/**
 * 最近玩：只在本地保存
 */
public class PlayedService extends BaseService {

	public PlayedService(Context context, CallBack callBack) {
		super(context, callBack);
	}

	@Override
	public void getDataFromLocal() {
		isLoading = false;
		// onUI is called every time, even with an empty list. hasData is never set, so getData
		// also calls the empty network method, which does nothing.
		callBack.onUI(ConvertCursorToList(dbService.getHistory()));
	}

	/**
	 * Left empty, so a refresh (getData(true)) produces no callback and leaves isLoading
	 * unchanged.
	 */
	@Override
	public void getDataFromNet() {
	}
}
