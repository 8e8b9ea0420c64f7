/*
 * Serves a fixed list of ImageViews as the pages of a ViewPager banner carousel. Each page's view
 * is also the key object the pager tracks for it.
 */
package com.lannolia.gamebox.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的页面
 */
public class BannerAdapter extends PagerAdapter {

	/**
	 * Page views in display order. The list's size is the page count, so it must not be null.
	 */
	private List<ImageView> imageViews;

	public BannerAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so this works only because destroyItem removes the same
		// view before the pager asks for it again.
		ImageView imageView = imageViews.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 页面列表会整体重建，旧页面一律重新生成
		return POSITION_NONE;
	}
}
