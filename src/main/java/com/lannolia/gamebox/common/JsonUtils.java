/*
 * Converts server JSON into Game, GamePageDetail, Banner, AccessToken, WiFiPreload and boolean
 * results. Required keys are read with get methods, which throw JSONException when the key is
 * missing. Optional keys use org.json's opt methods, which return an empty string or 0 when the
 * key is absent. parse2Games calls parse2Game once per element of its data array.
 */
package com.lannolia.gamebox.common;

import android.content.Context;

import com.lannolia.gamebox.entity.AccessToken;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.GamePageDetail;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.entity.WiFiPreload;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的 JSON 解析成实体
 */
public class JsonUtils {

	/**
	 * The only required key is "id". ShortcutHelp.toJson writes these same keys back out, so keep
	 * the two methods in step.
	 */
	public static Game parse2Game(Context context, JSONObject json) throws JSONException {
		Game game = new Game();
		game.setId(json.getString("id"));
		game.setName(json.optString("name"));
		game.setUrl(json.optString("url"));
		game.setDescription(json.optString("description"));
		game.setIco(json.optString("ico"));
		game.setFake_users(json.optInt("fake_users"));
		game.setLandscape(json.optString("landscape"));
		// A Share object is always attached. Its fields stay null when the JSON has no "share"
		// object.
		Share share = new Share();
		JSONObject jsonShare = json.optJSONObject("share");
		if (jsonShare != null) {
			share.setTitle(jsonShare.optString("title"));
			share.setDescription(jsonShare.optString("description"));
			share.setLink(jsonShare.optString("link"));
			share.setIco(jsonShare.optString("ico"));
		}
		game.setShare(share);
		return game;
	}

	/**
	 * The four paging counts and "data" are required. "from" and "to" become 0 when absent. An
	 * empty data array yields an empty game list.
	 */
	public static GamePageDetail parse2Games(Context context, JSONObject json) throws JSONException {
		GamePageDetail pageDetail = new GamePageDetail();
		pageDetail.setTotal(json.getInt("total"));
		pageDetail.setPer_page(json.getInt("per_page"));
		pageDetail.setCurrent_page(json.getInt("current_page"));
		pageDetail.setLast_page(json.getInt("last_page"));
		pageDetail.setFrom(json.optInt("from"));
		pageDetail.setTo(json.optInt("to"));
		List<Game> games = new ArrayList<Game>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			games.add(parse2Game(context, data.getJSONObject(i)));
		}
		pageDetail.setGames(games);
		return pageDetail;
	}

	/**
	 * Each banner requires an "id". The "type" string is wrapped in Banner.Type.
	 */
	public static List<Banner> parse2Banners(JSONObject json) throws JSONException {
		List<Banner> banners = new ArrayList<Banner>();
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			Banner banner = new Banner();
			banner.setId(item.getString("id"));
			banner.setName(item.optString("name"));
			banner.setUrl(item.optString("url"));
			banner.setImage(item.optString("image"));
			banner.setLandscape(item.optString("landscape"));
			banner.setType(new Banner.Type(item.optString("type")));
			banners.add(banner);
		}
		return banners;
	}

	public static AccessToken parse2Token(JSONObject json) throws JSONException {
		return new AccessToken(json.getString("access_token"));
	}

	/**
	 * @return 版本是否已通过审核
	 */
	public static boolean parse2VerifyStatus(JSONObject json) throws JSONException {
		return json.getBoolean("status");
	}

	public static WiFiPreload parse2WiFiPreload(JSONObject json) throws JSONException {
		WiFiPreload preload = new WiFiPreload();
		preload.setGames(parse2Strings(json.optJSONArray("games")));
		preload.setImages(parse2Strings(json.optJSONArray("images")));
		preload.setLinks(parse2Strings(json.optJSONArray("links")));
		return preload;
	}

	private static List<String> parse2Strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		// A missing array (null) gives an empty list rather than null.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
