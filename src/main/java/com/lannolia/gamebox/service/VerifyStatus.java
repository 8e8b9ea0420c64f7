/*
 * Supplies an access token and a verification status to the rest of the box. requestAccessToken
 * hands the stored token to its callback at once. When none is stored, it requests one with client
 * values read from the app's manifest meta-data, stores it and then reports it; on failure it
 * reports an empty string. requestVerifyStatus chains onto it, posting the token to the
 * verification endpoint and reporting a lock flag.
 */
package com.lannolia.gamebox.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lannolia.gamebox.common.AccessTokenKeeper;
import com.lannolia.gamebox.common.JsonUtils;
import com.lannolia.gamebox.entity.AccessToken;
import com.lannolia.gamebox.exception.AuthException;
import com.lannolia.gamebox.net.JsonDataService;
import com.lannolia.gamebox.net.VolleyListener;
import com.lannolia.ghost.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录验证相关的服务
 */
public class VerifyStatus {
	public interface CallBack {
		/**
		 * isLock is true when the status request fails; otherwise it is the negation of what
		 * parse2VerifyStatus returns.
		 */
		void onComplete(boolean isLock);
	}

	public interface CallBackSelf {
		void onComplete(String accessToken);
	}

	/**
	 * Overwritten on every token request and read only in the branch that fetches a new token.
	 */
	private static ApplicationInfo applicationInfo = null;

	/**
	 * 请求token
	 * 
	 * @param context
	 *            上下文
	 * @param callBackSelf
	 */

	public static void requestAccessToken(final Context context,
			final CallBackSelf callBackSelf) {
		try {
			applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String accessToken = AccessTokenKeeper.readAccessToken(context)
				.getAccessToken();

		// An empty stored token signals that none was saved yet. In the other branch the callback
		// runs before this method returns; in this branch it runs later from the network listener.
		if ("".equals(accessToken)) {// token从本地获取,如果获取不到则从网络获取
			HashMap<String, String> params = new HashMap<String, String>();// 封装参数
			params.put("client_id", applicationInfo.metaData.getString("CLIENT_ID"));// 请求参数client_id
			params.put("client_secret",
					applicationInfo.metaData.getString("CLIENT_SECRET"));// 请求参数client_secret
			params.put("grant_type",
					applicationInfo.metaData.getString("GRANT_TYPE"));// 请求参数grant_type

			try {
				new JsonDataService(context).getToken(params,
						new VolleyListener() {
							@Override
							public void onError(JSONObject response)
									throws AuthException {
								// Callers still get a callback, so their chained requests run with
								// an empty token.
								callBackSelf.onComplete("");
							}

							@Override
							public void onComplete(JSONObject response)
									throws Exception {

								// Storing the token makes later calls take the stored-token branch
								// and skip this request.
								AccessToken token = JsonUtils
										.parse2Token(response);
								// 写入缓存或存储
								AccessTokenKeeper
										.writeAccessToken(context, token);

								callBackSelf.onComplete(token.getAccessToken());
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			callBackSelf.onComplete(accessToken);
		}

	}

	/**
	 * 是否需要判断TAG 标签验证
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 */
	public static void requestVerifyStatus(final Context context,
			final CallBack callBack) {
		requestAccessToken(context, new CallBackSelf() {

			@Override
			public void onComplete(String accessToken) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				Logger.showI("access_token=========" + (accessToken.isEmpty() ? "<empty>" : "<set>"));
				try {

					new JsonDataService(context).getVerifyStatus(params,
							new VolleyListener() {

								@Override
								public void onError(JSONObject response)
										throws AuthException {
									callBack.onComplete(true);
								}

								@Override
								public void onComplete(JSONObject response)
										throws Exception {

									Logger.showI("access_token========="
											+ response.toString());
									callBack.onComplete(!JsonUtils
											.parse2VerifyStatus(response));
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
