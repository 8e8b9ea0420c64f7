/*
 * In-memory LRU store that lets Volley's ImageLoader reuse bitmaps by URL.
 */
package com.lannolia.gamebox.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley 图片的内存缓存
 */
public class BitmapCache implements ImageCache {

	/**
	 * The limit is 4 MiB, measured in bytes through sizeOf. A 100x100 ARGB_8888 bitmap has 400 row
	 * bytes, so it costs 40000.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
