/*
 * Receives network-change broadcasts; onReceive takes no action on any intent and leaves the
 * context and intent unused.
 */
package com.lannolia.gamebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态改变的广播
 */
public class NetworkChangeReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
