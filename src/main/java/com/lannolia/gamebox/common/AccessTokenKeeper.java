/*
 * Keeps a single access token string in private SharedPreferences, so it survives restarts.
 */
package com.lannolia.gamebox.common;

import android.content.Context;

import com.lannolia.gamebox.entity.AccessToken;

/**
 * 保存在本地的 access token
 */
public class AccessTokenKeeper {

	/**
	 * The preferences file and the key inside it share the same name.
	 */
	private static final String PREFERENCES_NAME = "access_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * @return 本地没有时，token 的值为 ""
	 */
	public static AccessToken readAccessToken(Context context) {
		return new AccessToken(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_ACCESS_TOKEN, ""));
	}

	public static void writeAccessToken(Context context, AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.getAccessToken()).commit();
	}
}
