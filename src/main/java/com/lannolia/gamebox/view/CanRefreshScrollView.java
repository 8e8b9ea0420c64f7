package com.lannolia.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView with pull-to-refresh at the top and load-more at the bottom.
 */
public class CanRefreshScrollView extends ScrollView {

	public interface RL {
		void onRefreshInfo();

		void onLoadingMore();
	}

	private static final String TEXT_MORE = "上拉加载更多";
	private static final String TEXT_LOADING = "正在加载...";
	private static final String TEXT_NO_MORE = "没有更多了";
	private static final String TEXT_ERROR = "加载失败，上拉重试";

	/** Footer showing the load-more state; the owner adds it under its content. */
	public TextView view_copyright;

	private RL rl;
	private boolean refreshing = false;
	/**
	 * True from onLoadingMore until onLoadMoreComplate; prevents repeated triggers while scrolling
	 * near the bottom.
	 */
	private boolean loadingMore = false;
	// Nothing to load until the first page has reported back.
	private boolean hasMore = false;

	/**
	 * 60dp and 10dp in pixels: at density 2 that is 120 px and 20 px.
	 */
	private final float refreshThreshold;
	private final float bottomMargin;
	private float startY;
	private boolean pulling = false;

	public CanRefreshScrollView(Context context) {
		this(context, null);
	}

	public CanRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		refreshThreshold = 60 * density;
		bottomMargin = 10 * density;

		view_copyright = new TextView(context);
		view_copyright.setTextColor(0xff999999);
		view_copyright.setTextSize(14);
		view_copyright.setGravity(Gravity.CENTER);
		int padding = (int) (12 * density);
		view_copyright.setPadding(padding, padding, padding, padding);
	}

	public void setRl(RL rl) {
		this.rl = rl;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Watched here rather than in onTouchEvent so touches that start on a child are seen too.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture measures its pull from its own down point.
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScrollY() != 0) {
				// Not at the top yet: a pull only counts from where the top was reached.
				startY = ev.getY();
				setPullOffset(0);
			} else {
				setPullOffset(ev.getY() - startY);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Read before setPullOffset(0) clears pulling. The pull must pass 60dp from where the
			// top was reached.
			boolean trigger = pulling && ev.getY() - startY > refreshThreshold;
			setPullOffset(0);
			if (trigger && rl != null) {
				rl.onRefreshInfo();
			}
			// A pull up at the bottom scrolls no further, so the bottom is checked on release too.
			loadMoreAtBottom();
			break;
		case MotionEvent.ACTION_CANCEL:
			setPullOffset(0);
			break;
		}
		// The event is always passed on, so normal scrolling and child clicks still work.
		return super.dispatchTouchEvent(ev);
	}

	/** Moves the content down by half the pull distance as feedback; 0 resets it. */
	private void setPullOffset(float distance) {
		// Moving up at the top gives a negative distance, which counts as no pull.
		pulling = distance > 0;
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child != null) {
			// The content moves half the distance: a 120 px pull moves it 60 px.
			child.setTranslationY(pulling ? distance / 2 : 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		loadMoreAtBottom();
	}

	private void loadMoreAtBottom() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child == null || rl == null) {
			return;
		}
		// Fires when the view's bottom is within bottomMargin of the content's end: child height
		// 2000, view height 800 and margin 20 give scrollY >= 1180.
		if (getScrollY() + getHeight() >= child.getHeight() - bottomMargin && hasMore
				&& !loadingMore && !refreshing) {
			loadingMore = true;
			view_copyright.setText(TEXT_LOADING);
			rl.onLoadingMore();
		}
	}

	/** Enters the refreshing state; called at the start of every load. */
	public void intoRefreshStatus() {
		// Blocks load-more until onRefreshComplate or setRefreshing(false).
		refreshing = true;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void onRefreshComplate() {
		refreshing = false;
	}

	public void onLoadMoreComplate(boolean hasMore, boolean isError) {
		// hasMore is taken from the caller even on error, so passing true lets a later pull at the
		// bottom retry.
		this.hasMore = hasMore;
		loadingMore = false;
		if (isError) {
			view_copyright.setText(TEXT_ERROR);
		} else {
			view_copyright.setText(hasMore ? TEXT_MORE : TEXT_NO_MORE);
		}
	}
}
