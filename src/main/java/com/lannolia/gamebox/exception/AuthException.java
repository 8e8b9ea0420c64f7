/*
 * Checked exception whose message carries the failing status code, such as "auth failed: 401".
 */
package com.lannolia.gamebox.exception;

/**
 * 授权失败（400 / 401）
 */
public class AuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthException(int code) {
		super("auth failed: " + code);
	}
}
