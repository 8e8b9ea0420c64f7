/*
 * Creates on first use, and then hands out, one shared Volley RequestQueue for the whole process.
 */
package com.lannolia.gamebox.common;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * 整个应用共用一个请求队列
 */
public class VolleyUtils {

	private static final String API = "https://api.example";

	private static RequestQueue queue = null;

	/**
	 * Synchronized so that concurrent first calls cannot create two queues. The application
	 * context keeps the queue from holding onto an activity.
	 */
	public static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					// 设置了 gamebox.api 时，请求改发到它指向的服务器
					String api = System.getProperty("gamebox.api");
					// Only URLs that start with the built-in API prefix are rewritten. For
					// example, the prefix plus "/games" becomes the property value plus "/games".
					if (api != null && originalUrl != null && originalUrl.startsWith(API)) {
						return api + originalUrl.substring(API.length());
					}
					return originalUrl;
				}
			}));
		}
		return queue;
	}
}
