/*
 * Volley-backed network calls. Each takes request parameters and reports the outcome
 * asynchronously through a VolleyListener rather than a return value.
 */
package com.lannolia.gamebox.net;

import java.util.Map;

public interface IJsonDataService {
	/**
	 * Declared exceptions cover only failures raised while sending. Response results arrive later
	 * through the listener.
	 */
	void postRequest(String url, Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void getRequest(String url, Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void stopRequest();

	/**
	 * Callers such as BannerService pass "access_token" in params for the calls that need it.
	 */
	void getToken(Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void getBanners(Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void getGames(Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void getVerifyStatus(Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void putStats(Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void getShare(Map<String, String> params, VolleyListener volleyListener) throws Exception;

	void getWifiPreload(Map<String, String> params, VolleyListener volleyListener) throws Exception;
}
