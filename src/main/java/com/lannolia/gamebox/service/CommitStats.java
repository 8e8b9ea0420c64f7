/*
 * Sends per-game usage statistics to the server, tagging each report with a user type.
 * commitUserType picks the type from flags kept in a private preferences file. commit first
 * obtains an access token through VerifyStatus, then posts the token, device info, game id and
 * type. Responses and errors are only printed.
 */
package com.lannolia.gamebox.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannolia.gamebox.common.DeviceInfo;
import com.lannolia.gamebox.exception.AuthException;
import com.lannolia.gamebox.net.JsonDataService;
import com.lannolia.gamebox.net.VolleyListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交游戏统计的服务
 */
public class CommitStats {

	/**
	 * Created lazily by init; both public entry points call init first, so it is set before it is
	 * read.
	 */
	private static SharedPreferences preferences = null;

	private static String NEW_USER = "new_user";

	/**
	 * Serves both as the reported type and, with the game id appended, as the preference key
	 * holding the time of the last such report.
	 */
	private static String TODAY_NEW = "old_user|today_new";

	private static String OLD_USER = "old_user";

	public static String ADD_DESKTOP = "add_desktop";

	/**
	 * The upload happens asynchronously once the token callback fires, with an empty token if
	 * fetching it failed.
	 */
	public static void commit(final Context context, final String game_id, final String type) {
		init(context);
		// 本地还没有 token 时（第一次启动）先取 token
		VerifyStatus.requestAccessToken(context, new VerifyStatus.CallBackSelf() {
			@Override
			public void onComplete(String accessToken) {
				commit(context, game_id, type, accessToken);
			}
		});
	}

	private static void commit(Context context, String game_id, String type, String accessToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("device_id", DeviceInfo.getDeviceInfo(context));
		params.put("game_id", game_id);
		params.put("type", type);
		try {
			new JsonDataService(context).putStats(params, new VolleyListener() {

				@Override
				public void onError(JSONObject response) throws AuthException {
					System.out.println(response.toString());

				}

				@Override
				public void onComplete(JSONObject response) throws Exception {
					System.out.println(response.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void commitUserType(Context context, String game_id) {
		init(context);
		if (preferences.getBoolean(NEW_USER + game_id, true)) {
			commit(context, game_id, NEW_USER);
			// The flag is cleared right after the request is started, not on its result, so
			// new_user is sent only once per game id while these preferences persist.
			preferences.edit().putBoolean(NEW_USER + game_id, false).commit();
		} else {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			// 获取上次记录
			long firstToday = preferences.getLong(TODAY_NEW + game_id, 0l);
			String now = sf.format(new Date(System.currentTimeMillis()));
			String last = sf.format(new Date(firstToday));

			// Trace: the first call sends new_user. The next call that day finds no stored time
			// (0, the epoch date), so it sends the today-new type and stores now. Later calls that
			// day send old_user, and the first call on a later date sends today-new again.
			if (now.equals(last)) {
				commit(context, game_id, OLD_USER);
			} else {
				commit(context, game_id, TODAY_NEW);
				preferences
						.edit()
						.putLong(TODAY_NEW + game_id,
								System.currentTimeMillis()).commit();
			}
		}

	}

	private static void init(Context context) {
		if (null == preferences) {
			preferences = context.getApplicationContext()
					.getSharedPreferences("lannolia_sdk_status",
							Context.MODE_PRIVATE);
		}
	}
}
