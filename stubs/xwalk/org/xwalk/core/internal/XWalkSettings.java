/*
 * Stand-in for Crosswalk's internal XWalkSettings: keeps the cache mode it is given.
 */
package org.xwalk.core.internal;

public class XWalkSettings {

	private int cacheMode;

	/**
	 * Only stored here; nothing reads it, unlike Crosswalk.
	 */
	public void setCacheMode(int mode) {
		cacheMode = mode;
	}
}
