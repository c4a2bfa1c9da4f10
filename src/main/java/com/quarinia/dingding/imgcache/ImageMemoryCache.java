/*
 * Every instance reads and writes one static LruCache keyed by URL; the first constructor call
 * sizes it, and later calls leave it as it is.
 */
package com.quarinia.dingding.imgcache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存（一级），各处共用一个 LRU，大小为应用可用内存的 1/8。
 */
public class ImageMemoryCache {

	private static LruCache<String, Bitmap> sCache;

	public ImageMemoryCache(Context context) {
		synchronized (ImageMemoryCache.class) {
			if (sCache == null) {
				int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
				// The size is in bytes: a memory class of 64 MB gives 1024*1024*64/8 = 8,388,608
				// bytes.
				sCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Counts each bitmap's pixel bytes, so entries are evicted against the
						// byte limit.
						return value.getRowBytes() * value.getHeight();
					}
				};
			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		return sCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		sCache.put(url, bitmap);
	}
}
