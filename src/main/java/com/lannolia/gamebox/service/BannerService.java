/*
 * Loads carousel banners. Local banner rows are used when present, and only the network is used on
 * refresh. The network path first gets an access token, then fetches the banners, replaces the
 * whole local banner table with them and delivers them to the callback.
 */
package com.lannolia.gamebox.service;

import android.content.Context;
import android.database.Cursor;

import com.lannolia.gamebox.common.JsonUtils;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.exception.AuthException;
import com.lannolia.gamebox.net.JsonDataService;
import com.lannolia.gamebox.net.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 轮播图：本地有就用本地的，否则从网络取并存到本地
 */
public class BannerService extends BaseService {

	public BannerService(Context context, CallBack callBack) {
		super(context, callBack);
	}

	@Override
	public void getDataFromLocal() {
		// All columns read below must exist in the returned cursor, or reading them fails.
		Cursor cursor = dbService.getBanners();
		List<Banner> banners = new ArrayList<Banner>();
		while (cursor.moveToNext()) {
			Banner banner = new Banner();
			banner.setId(cursor.getString(cursor.getColumnIndex("bid")));
			banner.setName(cursor.getString(cursor.getColumnIndex("name")));
			banner.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			banner.setImage(cursor.getString(cursor.getColumnIndex("image")));
			banner.setLandscape(cursor.getString(cursor.getColumnIndex("landscape")));
			banner.setType(new Banner.Type(cursor.getString(cursor.getColumnIndex("type"))));
			banners.add(banner);
		}
		cursor.close();
		setHasData(banners);
		// With no local rows, isLoading stays true and no callback fires, which leaves
		// BaseService.getData to go to the network.
		if (hasData) {
			isLoading = false;
			callBack.onUI(banners);
		}
	}

	@Override
	public void getDataFromNet() {
		VerifyStatus.requestAccessToken(context, new VerifyStatus.CallBackSelf() {
			@Override
			public void onComplete(String accessToken) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				try {
					new JsonDataService(context).getBanners(params, new VolleyListener() {

						@Override
						public void onError(JSONObject response) throws AuthException {
							// isLoading is cleared before the callback, so the callback sees this
							// service as finished.
							isLoading = false;
							callBack.onError(response);
						}

						@Override
						public void onComplete(JSONObject response) throws Exception {
							List<Banner> banners = JsonUtils.parse2Banners(response);
							// 服务器的轮播图替换本地的
							dbService.delAllBanner();
							// Deleting everything first means banners removed on the server
							// disappear locally too.
							for (Banner banner : banners) {
								dbService.addBanner(banner);
							}
							isLoading = false;
							callBack.onUI(banners);
						}
					});
				} catch (Exception e) {
					// If the request cannot be sent, the error is only printed. No callback runs
					// and isLoading is left unchanged.
					e.printStackTrace();
				}
			}
		});
	}
}
