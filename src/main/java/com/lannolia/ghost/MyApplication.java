/*
 * Holds one XWalkView and its preloading client in static fields, so code outside the activity
 * that built them can reach both. Each setter replaces the stored reference, and each getter
 * returns null until its setter has run.
 */
package com.lannolia.ghost;

import android.app.Application;

import com.lannolia.ghost.crosswalk.ProLoadViewClient;

import org.xwalk.core.XWalkView;

/**
 * 保存游戏中心建好的网页视图和它的预加载客户端，供 WiFi 预加载服务使用
 */
public class MyApplication extends Application {

	private static XWalkView xWalkView = null;
	private static ProLoadViewClient xWalkClient = null;

	public static void setxWalkView(XWalkView view) {
		xWalkView = view;
	}

	public static void setxWalkClient(ProLoadViewClient client) {
		xWalkClient = client;
	}

	public static XWalkView getXWV() {
		return xWalkView;
	}

	public static ProLoadViewClient getXWC() {
		return xWalkClient;
	}
}
