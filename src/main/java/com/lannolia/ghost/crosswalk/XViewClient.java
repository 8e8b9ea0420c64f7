package com.lannolia.ghost.crosswalk;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * 游戏页面的资源客户端。页面通过加载本应用协议的地址通知应用：
 * gamebox://share 请求分享，gamebox://gameover 报告一局结束。
 */
public class XViewClient extends XWalkResourceClient {

	public interface CallBack {
		void onReceivedError(int errorCode, String description, String failingUrl);

		void onShare();

		void onGameOver(int count);
	}

	private static final String SCHEME = "gamebox://";

	private CallBack callBack = null;
	/**
	 * Counts game-over URLs seen while a callback is set, over the life of this client; it is
	 * never reset.
	 */
	private int gameOverCount = 0;

	public XViewClient(XWalkView view) {
		super(view);
	}

	public void setSDKCallbackListener(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceivedLoadError(XWalkView view, int errorCode, String description,
			String failingUrl) {
		if (callBack != null) {
			callBack.onReceivedError(errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		if (url == null || !url.startsWith(SCHEME)) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		if (callBack != null) {
			String action = url.substring(SCHEME.length());
			if (action.startsWith("share")) {
				callBack.onShare();
			} else if (action.startsWith("gameover")) {
				callBack.onGameOver(++gameOverCount);
			}
		}
		return true;
	}
}
