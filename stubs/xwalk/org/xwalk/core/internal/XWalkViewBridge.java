/*
 * Stand-in for Crosswalk's internal XWalkViewBridge, reached by reflection through
 * XWalkView.getBridge() to set the cache mode.
 */
package org.xwalk.core.internal;

public class XWalkViewBridge {

	private final XWalkSettings settings = new XWalkSettings();

	public XWalkSettings getSettings() {
		return settings;
	}
}
