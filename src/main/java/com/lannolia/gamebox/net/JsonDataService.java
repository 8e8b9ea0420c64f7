package com.lannolia.gamebox.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannolia.gamebox.common.NetWorkHelp;
import com.lannolia.gamebox.common.VolleyUtils;
import com.lannolia.gamebox.exception.AuthException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataService implements IJsonDataService {

	private static final String TAG = JsonDataService.class.getSimpleName();

	/** The error reported when no answer can come: offline, a timeout or no connection. */
	private static final String OFFLINE_ERROR = "{code:1011,'data':网络连接失败}";

	private Context mContext;

	private RequestQueue mQueue;

	private VolleyListener mVolleyListener;

	public JsonDataService(Context context) {
		mContext = context;
		mQueue = VolleyUtils.getQueue(mContext);
	}

	@Override
	public void postRequest(String url, final Map<String, String> params,
			VolleyListener volleyListener) throws Exception {
		
		if (NetWorkHelp.isNetworkConnected(mContext)) {
			// Each request carries its own listener, which is put in the shared field when its
			// answer arrives.
			RequestListener requestListener = new RequestListener(volleyListener);
			StringRequest postRequest = new StringRequest(
					Request.Method.POST, url, requestListener, requestListener) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return params;
				}
			};
			// The tag is the Context, which stopRequest cancels by.
			postRequest.setTag(mContext);
			mQueue.add(postRequest);
		} else {
			// When offline the error goes to the listener at once, with code 1011, and no request
			// is queued.
			volleyListener.onError(new JSONObject(OFFLINE_ERROR));
		}
	}

	@Override
	public void getRequest(String url, Map<String, String> params,
			VolleyListener volleyListener) throws Exception {
		
		if (NetWorkHelp.isNetworkConnected(mContext)) {
			
			// Keys and values are appended as given, with no URL encoding.
			url += "?";
			for (Map.Entry<String, String> param : params.entrySet()) {
				url += (param.getKey() + "=" + param.getValue() + "&");
			}

			// drop the trailing '&' (or the '?' when there are no params)
			url = url.substring(0, url.length() - 1);
			Log.d(TAG, url);

			RequestListener requestListener = new RequestListener(volleyListener);
			StringRequest getRequest = new StringRequest(url, requestListener, requestListener);
			getRequest.setTag(mContext);
			mQueue.add(getRequest);
		} else {
			volleyListener.onError(new JSONObject(OFFLINE_ERROR));
		}
	}

	Response.Listener<String> mListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			
			try {
				JSONObject jsa = new JSONObject(response);
				// Responses that are not a JSON object are reported to the listener as an error.
				mVolleyListener.onComplete(jsa);
			} catch (JSONException e) {
				e.printStackTrace();
				mErrorListener.onErrorResponse(new ParseError(e));
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				// A failure with no network response, such as a timeout, is reported as the
				// offline case is.
				if (error.networkResponse == null) {
					mVolleyListener.onError(new JSONObject(OFFLINE_ERROR));
					return;
				}
				int code = error.networkResponse.statusCode;
				// The body is spliced into the JSON text raw; a non-JSON body makes parsing fail,
				// and is then reported as a failure with no response.
				JSONObject jsa = new JSONObject("{code:"+code+",'data':"+new String(error.networkResponse.data,"utf-8")+"}");
				mVolleyListener.onError(jsa);

				// The AuthException is thrown after onError has run and is caught just below, so
				// it is only logged.
				if(code == 400 || code == 401){
					throw new AuthException(code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onErrorResponse(new ParseError(e));
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Puts a request's own listener in the shared field before its answer is handled.
	 */
	private class RequestListener implements Response.Listener<String>, Response.ErrorListener {

		private VolleyListener volleyListener;

		RequestListener(VolleyListener volleyListener) {
			this.volleyListener = volleyListener;
		}

		@Override
		public void onResponse(String response) {
			mVolleyListener = volleyListener;
			mListener.onResponse(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mVolleyListener = volleyListener;
			mErrorListener.onErrorResponse(error);
		}
	}

	@Override
	public void stopRequest() {
		if (mQueue != null) {
			mQueue.cancelAll(mContext);
		}
	}

	/**
	 * 获取token
	 */
	@Override
	public void getToken(Map<String, String> params, VolleyListener volleyListener) throws Exception {
		postRequest("https://api.example/oauth/access-token", 
				params, volleyListener);
	}

	/**
	 * 获取轮播图
	 */
	@Override
	public void getBanners(Map<String, String> params, VolleyListener volleyListener)
			throws Exception {
		getRequest("https://api.example/banner", 
				params,volleyListener);
	}

	/**
	 * 获取游戏列表
	 */
	@Override
	public void getGames(Map<String, String> params, VolleyListener volleyListener)
			throws Exception {
		getRequest("https://api.example/game",
				params,volleyListener);
	}

	/**
	 * 获取版本审核状态
	 */
	@Override
	public void getVerifyStatus(Map<String, String> params, VolleyListener volleyListener)
			throws Exception {
		getRequest("https://api.example/app/review-status",
				params,volleyListener);
	}

	/**
	 * 上报统计信息
	 */
	@Override
	public void putStats(Map<String, String> params, VolleyListener volleyListener)
			throws Exception {
		postRequest("https://api.example/stats",
				params,volleyListener);
	}

	/**
	 * 获取分享内容
	 */
	@Override
	public void getShare(Map<String, String> params, VolleyListener volleyListener)
			throws Exception {
		getRequest("https://api.example/res/share",
				params,volleyListener);
	}

	/**
	 * 获取wifi预加载的游戏列表
	 */
	@Override
	public void getWifiPreload(Map<String, String> params, VolleyListener volleyListener)
			throws Exception {
		getRequest("https://api.example/preload",
				params,volleyListener);
	}

}
