/*
 * Immutable holder for one access token string.
 */
package com.lannolia.gamebox.entity;

public class AccessToken {
	private String accessToken;

	public AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
