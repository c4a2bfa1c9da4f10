/*
 * Maps the text after a path's last dot, upper-cased, to a MediaFileType that holds one of five
 * image codes, and tells whether a code lies in the image range. Utils.isImg counts any known
 * extension as an image. The static block fills the shared map once, at class load, before any
 * lookup.
 */
package com.quarinia.dingding.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * 按扩展名识别媒体文件类型（目前只需要图片）
 */
public class MediaFile {

	public static final int FILE_TYPE_JPEG = 31;
	public static final int FILE_TYPE_GIF = 32;
	public static final int FILE_TYPE_PNG = 33;
	public static final int FILE_TYPE_BMP = 34;
	public static final int FILE_TYPE_WEBP = 35;
	/**
	 * isImageFileType tests 31 to 35 as a range, so any new image code must lie between these two
	 * bounds.
	 */
	private static final int FIRST_IMAGE_FILE_TYPE = FILE_TYPE_JPEG;
	private static final int LAST_IMAGE_FILE_TYPE = FILE_TYPE_WEBP;

	public static class MediaFileType {
		public final int fileType;

		MediaFileType(int fileType) {
			this.fileType = fileType;
		}
	}

	private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

	private static void addFileType(String extension, int fileType) {
		sFileTypeMap.put(extension, new MediaFileType(fileType));
	}

	static {
		addFileType("JPG", FILE_TYPE_JPEG);
		addFileType("JPEG", FILE_TYPE_JPEG);
		addFileType("GIF", FILE_TYPE_GIF);
		addFileType("PNG", FILE_TYPE_PNG);
		addFileType("BMP", FILE_TYPE_BMP);
		addFileType("WEBP", FILE_TYPE_WEBP);
	}

	public static boolean isImageFileType(int fileType) {
		return fileType >= FIRST_IMAGE_FILE_TYPE && fileType <= LAST_IMAGE_FILE_TYPE;
	}

	/** 未知扩展名或路径为 null 时返回 null */
	public static MediaFileType getFileType(String path) {
		if (path == null) {
			return null;
		}
		int lastDot = path.lastIndexOf('.');
		if (lastDot < 0) {
			return null;
		}
		return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
	}
}
