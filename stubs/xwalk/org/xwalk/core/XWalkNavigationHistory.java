/*
 * Stand-in for Crosswalk's XWalkNavigationHistory: the list of URLs an XWalkView stand-in has
 * loaded and the current position in it.
 */
package org.xwalk.core;

import android.os.Bundle;

import java.util.ArrayList;

public class XWalkNavigationHistory {

	public enum Direction {
		BACKWARD, FORWARD
	}

	private static final String KEY_URLS = "xwalk_history_urls";
	private static final String KEY_INDEX = "xwalk_history_index";

	private ArrayList<String> urls = new ArrayList<String>();
	private int index = -1;

	public boolean canGoBack() {
		return index > 0;
	}

	public void navigate(Direction direction, int steps) {
		int target = direction == Direction.BACKWARD ? index - steps : index + steps;
		if (target >= 0 && target < urls.size()) {
			index = target;
		}
	}

	void add(String url) {
		// a new page drops the pages ahead of the current one
		while (urls.size() > index + 1) {
			urls.remove(urls.size() - 1);
		}
		urls.add(url);
		index++;
	}

	void save(Bundle outState) {
		outState.putStringArrayList(KEY_URLS, urls);
		outState.putInt(KEY_INDEX, index);
	}

	boolean restore(Bundle inState) {
		ArrayList<String> saved = inState.getStringArrayList(KEY_URLS);
		if (saved == null) {
			return false;
		}
		urls = saved;
		index = inState.getInt(KEY_INDEX);
		return true;
	}
}
