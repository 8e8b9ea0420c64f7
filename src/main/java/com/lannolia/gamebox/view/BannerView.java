/*
 * Shows a list of Banner items as a looping, auto-advancing image pager with a row of indicator
 * dots, and opens GameRunActivity with the tapped banner. setBanners builds the pages, the dots
 * and the timer, in that order; notifyDataSetChanged later rebuilds them for a new list. With more
 * than one banner, the page list is padded with copies at both ends so that swiping past either
 * end can jump to the matching real page. A single-thread scheduler posts a NEXT message every few
 * seconds, and a Handler turns it into a page change on the main thread. MyPageChangeListener then
 * moves the highlighted dot and performs the wrap-around jumps.
 */
package com.lannolia.gamebox.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lannolia.gamebox.R;
import com.lannolia.gamebox.adapter.BannerAdapter;
import com.lannolia.gamebox.common.BitmapCache;
import com.lannolia.gamebox.common.DisplayUtils;
import com.lannolia.gamebox.common.VolleyUtils;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.ui.GameRunActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerView extends FrameLayout {
	private Context context = null;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPager viewPager;
	/** 滚动图片视图集合 */
	private List<ImageView> imageViewsList;
	/** 滚动图片上方黑点视图集合 */
	private List<View> dotViewsList;
	/**
	 * Measured in seconds and used both as the first delay and as the gap between ticks, so the
	 * first automatic step comes 3 seconds after startPlay.
	 */
	private final int TIME_INTERVAL = 3;// 滚动图片自动滑动的时间间隔
	/** 是否在自动滑动 */
	private boolean isAutoPlay = true;
	/** 滚动图片集合 */
	private List<Banner> banners = null;
	private BannerAdapter myPagerAdapter = null;

	private LinearLayout ll_dot = null;
	private RequestQueue mBannerQueue;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public BannerView(Context context) {
		this(context, null);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param attrs
	 */
	public BannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * The Volley queue must exist before initUI and show, because show calls createBannerIV, which
	 * loads each image through it. banners is assigned first because creatDot sizes the dots from
	 * it.
	 */
	public void setBanners(List<Banner> banners) {
		this.banners = banners;
		mBannerQueue = VolleyUtils.getQueue(context);
		initUI(context);
		show(banners);
		// A message without NEXT only moves the pager to currentItem, which starts at 1, the first
		// real banner.
		handler.obtainMessage().sendToTarget();

		// A single banner gets no timer, and its page list holds just that one view.
		if (banners.size() > 1) {
			startPlay();
		}
	}

	/**
	 * 通知视图改变
	 * 
	 * @param banners
	 *            新数据源
	 */
	public void notifyDataSetChanged(List<Banner> banners) {
		// Relies on setBanners having run already, because it reuses myPagerAdapter, ll_dot and
		// the page list created there.
		show(banners);
		myPagerAdapter.notifyDataSetChanged();
		// The dots, the current page and the timer are set up again for the new count, as in
		// setBanners.
		ll_dot.removeAllViews();
		creatDot(context);
		// Page 1 is the first real banner, because page 0 holds a copy of the last one.
		currentItem = 1;
		handler.obtainMessage().sendToTarget();
		if (scheduledExecutorService != null) {
			stopPlay();
		}
		if (banners.size() > 1) {
			startPlay();
		}
	}

	/**
	 * 开始滚动
	 */
	private void startPlay() {
		// A new single-thread scheduler is created on each start. scheduleWithFixedDelay counts
		// the 3 seconds from the end of one run to the start of the next.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new SlideShowTask(), TIME_INTERVAL, TIME_INTERVAL, TimeUnit.SECONDS);

	}

	/**
	 * 停止滚动
	 */
	private void stopPlay() {
		// Requires a running scheduler; the callers check for null first. Nulling the field marks
		// the timer as stopped.
		scheduledExecutorService.shutdownNow();
		scheduledExecutorService = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer thread and its pending page changes end with the screen.
		if (scheduledExecutorService != null) {
			stopPlay();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 展示广告
	 * 
	 * @param banners
	 *            滚动图片集合
	 */
	private void show(List<Banner> banners) {
		// For n > 1 this yields n + 3 pages: the last banner, then all n banners, then the first
		// and second again. For example, banners A, B, C give pages C, A, B, C, A, B. For n == 1
		// there is only the one page.
		this.banners = banners;
		imageViewsList.clear();

		for (int i = 0; i < banners.size(); i++) {
			if (i == 0 && banners.size() > 1) {
				createBannerIV(banners.get(banners.size() - 1));
			}
			createBannerIV(banners.get(i));
			if (i == banners.size() - 1 && banners.size() > 1) {
				createBannerIV(banners.get(0));
				createBannerIV(banners.get(1));
			}
		}

		myPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建轮播Image
	 * 
	 * @param banner
	 *            Banner实例
	 */
	private void createBannerIV(Banner banner) {
		// Each image gets its own ImageLoader with a new BitmapCache. banner_default is shown
		// while loading and if loading fails.
		ImageView imageView = new ImageView(context);

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
				R.drawable.banner_default, R.drawable.banner_default);
		ImageLoader imageLoader = new ImageLoader(mBannerQueue,
				new BitmapCache());
		imageLoader.get(banner.getImage(), listener);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The click listener reads the Banner back from this tag, so the padded copies open the
		// same banner as their originals.
		imageView.setTag(banner);
		imageView.setOnClickListener(vpOnClickListener);
		imageViewsList.add(imageView);
	}

	OnClickListener vpOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			// Clicks do nothing when the banner list is null or empty.
			if (null != banners && banners.size() > 0) {

				Banner b = (Banner) view.getTag();
				Intent intent = new Intent(context, GameRunActivity.class);
				intent.putExtra("banner", b);
				BannerView.this.context.startActivity(intent);

			}
		}
	};

	/**
	 * 初始化轮播，带点视图
	 * 
	 * @param context
	 */
	private void initUI(Context context) {
		imageViewsList = new ArrayList<ImageView>();

		// The pager and the dot row are both added to this FrameLayout. The dot row fills it and
		// keeps its dots at the bottom centre, above the pager.
		viewPager = new ViewPager(context);
		viewPager.setFocusable(true);
		myPagerAdapter = new BannerAdapter(imageViewsList);
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

		addView(viewPager);

		ll_dot = new LinearLayout(context);
		ll_dot.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		ll_dot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		creatDot(context);

		addView(ll_dot);
	}

	/**
	 * 创建广告上方的小点，并设置到视图中
	 * 
	 * @param context
	 */
	private void creatDot(Context context) {

		dotViewsList = new ArrayList<View>();

		// One dot per page (n + 3), so a dot index always matches a page index in onPageSelected.
		for (int i = 0; i < banners.size() + 3; i++) {
			View view = new View(context);
			view.setBackgroundResource(android.R.drawable.presence_invisible);
			// Dot size and margins scale with screen width. For example, at 720 px a dot is
			// 720*10/320 = 22 px, and the margins are 720*5/320 = 11 px after integer division.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DisplayUtils.SCREEN_WIDTH_PIXELS * 10 / 320,
					DisplayUtils.SCREEN_WIDTH_PIXELS * 10 / 320);
			params.setMargins(DisplayUtils.SCREEN_WIDTH_PIXELS * 5 / 320, 0,
					DisplayUtils.SCREEN_WIDTH_PIXELS * 5 / 320,
					DisplayUtils.SCREEN_WIDTH_PIXELS * 5 / 320);
			ll_dot.addView(view, params);
			dotViewsList.add(view);
		}

		// The dots for the padding pages 0, n+1 and n+2 are hidden, leaving dots 1 to n visible
		// for the real banners.
		dotViewsList.get(0).setVisibility(View.GONE);
		dotViewsList.get(dotViewsList.size() - 2).setVisibility(View.GONE);
		dotViewsList.get(dotViewsList.size() - 1).setVisibility(View.GONE);

		dotViewsList.get(1).setBackgroundResource(
				android.R.drawable.presence_online);
	}

	/** 当前轮播页 */
	private int currentItem = 1;
	/** 自动滑动到下一页的消息 */
	private static final int NEXT = 1;

	/**
	 * 执行轮播图切换任务
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			if (isAutoPlay) {
				// Runs on the executor thread, so the step to the next page is posted to the handler
				// and taken on the main thread, where the pages and currentItem change.
				handler.obtainMessage(NEXT).sendToTarget();
			}
		}
	}

	/**
	 * 在主线程切换到当前轮播页
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NEXT) {
				// With pages C, A, B, C, A, B (size 6), currentItem steps 1→2→3→4→5.
				// onPageSelected then jumps back from page 5 before the modulo would wrap it to 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
			}
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 **/
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Auto-advance pauses while the user drags and resumes once the page settles.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isAutoPlay = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Restarting the timer here gives every selection, manual or automatic, a full
			// interval before the next automatic step. This assumes a scheduler is running.
			currentItem = pos;
			stopPlay();
			startPlay();
			for (int i = 0; i < imageViewsList.size(); i++) {
				if (i == pos) {
					// Page n+1 is the copy of the first banner, so dot 1 is lit. The loop then
					// keeps going so the other dots are cleared.
					if (pos == imageViewsList.size() - 2) {
						dotViewsList.get(1).setBackgroundResource(
								android.R.drawable.presence_online);
						continue;
					} else if (pos == imageViewsList.size() - 1) {
						// Page n+2 copies the second banner. The pager jumps silently to page 1
						// and then animates to page 2. Each call fires onPageSelected again, which
						// updates the dots.
						viewPager.setCurrentItem(1, false);
						viewPager.setCurrentItem(2);
						return;
					} else if (pos == 0) {
						// Page 0 copies the last banner, so the pager jumps without animation to
						// page n, the real last banner. For example, with n = 3 it jumps to page
						// 3.
						viewPager.setCurrentItem(imageViewsList.size() - 3,
								false);
						return;
					}
					dotViewsList.get(pos)
							.setBackgroundResource(android.R.drawable.presence_online);
				} else {
					dotViewsList.get(i)
							.setBackgroundResource(android.R.drawable.presence_invisible);
				}

			}
		}
	}
}
