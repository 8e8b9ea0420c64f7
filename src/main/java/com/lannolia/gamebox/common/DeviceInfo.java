/*
 * Returns an identifier for the device.
 */
package com.lannolia.gamebox.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

	/**
	 * @return 设备 id：ANDROID_ID，没有时用序列号
	 */
	public static String getDeviceInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// If ANDROID_ID is null, the hardware serial from Build is used instead.
		return id != null ? id : Build.SERIAL;
	}
}
