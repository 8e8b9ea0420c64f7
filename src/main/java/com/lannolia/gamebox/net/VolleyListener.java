/*
 * Callback for a JSON response. onError may raise AuthException for authorization failures.
 */
package com.lannolia.gamebox.net;

import com.lannolia.gamebox.exception.AuthException;

import org.json.JSONObject;

public interface VolleyListener {
	void onComplete(JSONObject response) throws Exception;

	void onError(JSONObject response) throws AuthException;
}
