/*
 * Android service that, on creation, fetches a preload list from the server and preloads its
 * content while on Wi-Fi. After obtaining a token, it collects game and link page URLs into urls
 * and queues image downloads through Volley. The URL list goes to the shared view client, and the
 * first page is loaded in the shared XWalkView after its cache mode is changed. When the view
 * client reports the preload finished, the service clears the "preload" flag in the config
 * preferences, shows a toast and stops. It also stops on a request error or when there is nothing
 * to load.
 */
package com.lannolia.gamebox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lannolia.gamebox.common.JsonUtils;
import com.lannolia.gamebox.common.NetWorkHelp;
import com.lannolia.gamebox.common.VolleyUtils;
import com.lannolia.gamebox.entity.WiFiPreload;
import com.lannolia.gamebox.exception.AuthException;
import com.lannolia.gamebox.net.JsonDataService;
import com.lannolia.gamebox.net.VolleyListener;
import com.lannolia.ghost.MyApplication;
import com.lannolia.ghost.crosswalk.ProLoadViewClient;
import com.lannolia.ghost.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

public class WiFiPreloadService extends Service {
	/**
	 * Shared application-wide view obtained in onCreate; when it is null, no page is loaded and
	 * the service stops after collecting URLs.
	 */
	private XWalkView xWalkView = null;
	private ImageRequest imageRequest = null;
	private RequestQueue requestQueue = null;
	/**
	 * Filled with game URLs first, then links, so urls.get(0) is the first game URL whenever one
	 * was collected.
	 */
	List<String> urls = new ArrayList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		xWalkView = MyApplication.getXWV();

		if (null != xWalkView) {
			setCacheMode(xWalkView);
		}

		ProLoadViewClient xwc = MyApplication.getXWC();
		if (null != xwc) {
			xwc.setPreLoadListener(new ProLoadViewClient.PreLoadCallBack() {

				@Override
				public void preLoadFinished() {
					// Clearing the flag makes later runs of start stop instead of loading, since a
					// page is loaded only while the flag reads true.
					getSharedPreferences("config", Context.MODE_PRIVATE)
							.edit().putBoolean("preload", false).commit();

					Toast.makeText(WiFiPreloadService.this, "加载完成",
							Toast.LENGTH_SHORT).show();
					stopSelf();
				}

			});
		}
		requestQueue = VolleyUtils.getQueue(WiFiPreloadService.this);
		// The preload runs once per creation; onStartCommand only defers to the superclass, so
		// repeated starts of a live service do not rerun it.
		start();

		Logger.showI("开始服务");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Any failure in the reflective call is printed and leaves the view's settings unchanged,
	 * without stopping the service.
	 */
	public void setCacheMode(XWalkView xw) {

		try {
			// getBridge is not public, so it is reached through reflection
			Method getBridge = XWalkView.class.getDeclaredMethod("getBridge");
			getBridge.setAccessible(true);
			XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) getBridge
					.invoke(xw);
			xWalkViewBridge.getSettings().setCacheMode(1);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void start() {
		VerifyStatus.requestAccessToken(WiFiPreloadService.this,
				new VerifyStatus.CallBackSelf() {
					@Override
					public void onComplete(String accessToken) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("access_token", accessToken);

						Logger.showI("access_token" + (accessToken.isEmpty() ? "<empty>" : "<set>"));
						try {
							new JsonDataService(WiFiPreloadService.this)
									.getWifiPreload(params,
											new VolleyListener() {

												@Override
												public void onError(
														JSONObject response)
														throws AuthException {

													// After a failed list request nothing is preloaded
													// and the service ends.
													stopSelf();
												}

												@Override
												public void onComplete(
														JSONObject response)
														throws Exception {
													WiFiPreload preload = JsonUtils
															.parse2WiFiPreload(response);

													// Wi-Fi is checked per URL, so if it drops midway
													// only the URLs seen while connected are kept.
													for (String url : preload.getGames()) {
														preloadWebPage(url);
													}
													for (String url : preload.getImages()) {
														preloadImage(url);
													}
													for (String url : preload.getLinks()) {
														preloadWebPage(url);
													}

													// The whole list is handed to the view client, which
													// drives loading after the first page; with no
													// client there is none to hand it to.
													if (null != MyApplication.getXWC()) {
														MyApplication.getXWC()
																.setList(urls);
													}
													// Only the first URL is loaded here, and only while
													// Wi-Fi was on during collection and the preload
													// flag is still true (its default); otherwise there
													// is nothing to load and the service stops.
													if (null != xWalkView
															&& !urls.isEmpty()
															&& getSharedPreferences(
																	"config",
																	Context.MODE_PRIVATE)
																	.getBoolean(
																			"preload",
																			true)) {
														setCacheMode(xWalkView);
														xWalkView.load(
																urls.get(0),
																null);
													} else {
														stopSelf();
													}

												}
											});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void preloadWebPage(String url) {
		if (NetWorkHelp.isWifiConnected(WiFiPreloadService.this)) {
			Logger.showI("preloadWebPageurl==============" + url);
			urls.add(url);
		}
	}

	private void preloadImage(String url) {
		if (NetWorkHelp.isWifiConnected(WiFiPreloadService.this)) {
			Logger.showI("preloadImageurl==============" + url);
			// The decoded bitmap is discarded, so the request serves only to fetch the image;
			// width and height limits of 0 tell Volley not to scale, and ARGB_4444 decodes at two
			// bytes per pixel.
			imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

				@Override
				public void onResponse(Bitmap bitmap) {

				}
			}, 0, 0, Bitmap.Config.ARGB_4444, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			// The field holds only the latest request, while the queue keeps each one until it
			// completes.
			requestQueue.add(imageRequest);
		}
	}
}
