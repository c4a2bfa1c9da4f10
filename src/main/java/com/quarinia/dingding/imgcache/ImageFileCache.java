/*
 * Reads a bitmap back from ImageLoader's disk cache by URL. It returns null when the loader is not
 * set up, when the file is missing, or when decoding fails.
 */
package com.quarinia.dingding.imgcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 图片文件缓存（二级）：即 ImageLoader 的磁盘缓存，ImageLoader 下载过的图片从这里读出。
 */
public class ImageFileCache {

	/** 磁盘缓存中没有时返回 null */
	public Bitmap getImage(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			return null;
		}
		File file = loader.getDiskCache().get(url);
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
