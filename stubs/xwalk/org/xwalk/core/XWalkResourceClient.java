/*
 * Stand-in for Crosswalk's XWalkResourceClient: the callbacks an XWalkView stand-in makes while
 * it "loads" a page. The defaults do nothing.
 */
package org.xwalk.core;

public class XWalkResourceClient {

	public static final int ERROR_UNSUPPORTED_SCHEME = -10;

	public XWalkResourceClient(XWalkView view) {
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description,
			String failingUrl) {
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}
}
