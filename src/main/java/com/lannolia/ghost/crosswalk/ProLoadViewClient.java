/*
 * Loads a list of URLs one after another in one web view: every finished load, whatever its URL,
 * moves on to the next entry, and the callback fires after the last one.
 */
package com.lannolia.ghost.crosswalk;

import org.xwalk.core.XWalkView;

import java.util.List;

/**
 * 预加载客户端：一页加载完就加载列表里的下一页，最后一页完成时通知
 */
public class ProLoadViewClient extends XViewClient {

	public interface PreLoadCallBack {
		void preLoadFinished();
	}

	private List<String> list = null;
	private int index = 0;
	private PreLoadCallBack preLoadCallBack = null;

	public ProLoadViewClient(XWalkView view) {
		super(view);
	}

	public void setList(List<String> list) {
		this.list = list;
		index = 0;
	}

	public void setPreLoadListener(PreLoadCallBack preLoadCallBack) {
		this.preLoadCallBack = preLoadCallBack;
	}

	@Override
	public void onLoadFinished(XWalkView view, String url) {
		super.onLoadFinished(view, url);
		// setList does not load entry 0, so the caller must start it. For a three-entry list,
		// finishes one, two and three raise index to 1, 2 and 3, loading entries 1 and 2 and then
		// calling preLoadFinished; later finishes return here. An empty or unset list never fires
		// the callback.
		if (list == null || index >= list.size()) {
			return;
		}
		if (++index < list.size()) {
			view.load(list.get(index), null);
		} else if (preLoadCallBack != null) {
			preLoadCallBack.preLoadFinished();
		}
	}
}
