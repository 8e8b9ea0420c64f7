/*
 * Stand-in for Crosswalk's XWalkView (org.xwalk.core), a web renderer that no reachable registry
 * serves. It renders nothing: load() asks the resource client whether the app takes the URL,
 * records it in the navigation history and tells the client that loading started and finished.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkViewBridge;

public class XWalkView extends FrameLayout {

	private final XWalkNavigationHistory history = new XWalkNavigationHistory();
	private final XWalkViewBridge bridge = new XWalkViewBridge();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private XWalkResourceClient resourceClient = new XWalkResourceClient(this);

	public XWalkView(Context context, Activity activity) {
		super(context);
	}

	public void setResourceClient(XWalkResourceClient client) {
		resourceClient = client;
	}

	/**
	 * This stub ignores content; Crosswalk loads the given content, with url as its base, when
	 * content is not null.
	 */
	public void load(final String url, String content) {
		if (resourceClient.shouldOverrideUrlLoading(this, url)) {
			return;
		}
		resourceClient.onLoadStarted(this, url);
		final String scheme = url == null ? null : android.net.Uri.parse(url).getScheme();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
					history.add(url);
				} else {
					resourceClient.onReceivedLoadError(XWalkView.this,
							XWalkResourceClient.ERROR_UNSUPPORTED_SCHEME, "Unsupported URL scheme", url);
				}
				resourceClient.onLoadFinished(XWalkView.this, url);
			}
		});
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return history;
	}

	public boolean saveState(Bundle outState) {
		history.save(outState);
		return true;
	}

	public boolean restoreState(Bundle inState) {
		return history.restore(inState);
	}

	public void stopLoading() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLoading();
	}

	private XWalkViewBridge getBridge() {
		return bridge;
	}
}
