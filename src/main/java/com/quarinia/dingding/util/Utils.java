/*
 * Static helpers for the app's screens: string and boolean settings in private SharedPreferences
 * files, and bitmap lookup through a memory cache in front of a file cache. It also re-encodes
 * images as PNG and JPEG, checks phone numbers, passwords and names with regexes, reads version
 * info from UpdateUtils and reads the device's own number. Nothing is kept between calls.
 */
package com.quarinia.dingding.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quarinia.ddlib.utils.UpdateUtils;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 常用工具：SharedPreferences 读写、图片、输入校验、版本信息
 */
public class Utils {

	/** 昵称最大长度 */
	private static final int MAX_USER_NAME = 16;

	public static String getValueInSharedPreference(Context context, String file, String key) {
		return getValueWithDefault(context, file, key, Contants.SP_DEF_VALUE);
	}

	public static String getValueWithDefault(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * A missing key reads as false.
	 */
	public static boolean getValueInSharedPreference1(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void setValueInSharedPreference(Context context, String file, String key, String value) {
		// commit blocks until the value is written to the file.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setValueInSharedPreference(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/** 路径是否为图片文件（按扩展名） */
	public static boolean isImg(String path) {
		// Only the extension is checked: "x.png" passes even if its bytes are no image, and a path
		// without a known extension fails.
		return MediaFile.getFileType(path) != null;
	}

	/** 先查内存缓存，再查文件缓存（命中后放入内存）；都没有时返回 null */
	public static Bitmap getBitmap(ImageMemoryCache memoryCache, ImageFileCache fileCache, String url) {
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = fileCache.getImage(url);
			if (bitmap != null) {
				// A file hit is copied into the memory cache, so the next lookup for this url ends
				// at the first step.
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	public static InputStream bitmap2InputStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/** 按 JPEG 质量逐步压缩到 100KB 以内 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division lets anything under 101 KB stop the loop. A 350 KB image is re-encoded
		// at 90, 80 and lower until it fits. At quality 10 the loop ends whatever the size, after
		// at most nine re-encodes.
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// Returns a new bitmap decoded from the JPEG bytes; the image passed in is not changed.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean checkMobilePhoneNo(String phone) {
		// The second digit must be 3 to 9: 13812345678 passes, 12812345678 fails.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 固定电话：可带区号，如 010-12345678 */
	public static boolean checkTel(String tel) {
		// An optional area code (0 plus two or three digits, then an optional hyphen) comes before
		// seven or eight digits: 0101234567 and 1234567 both pass.
		return tel != null && tel.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	/** 密码：6 到 16 位非空白字符 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("^\\S{6,16}$");
	}

	public static boolean checkIsNumeric(String str) {
		// Needs at least one ASCII digit, so "", "-1" and "1.5" fail.
		return str != null && str.matches("^\\d+$");
	}

	/** 昵称不能为空且不超过 16 个字，不合格时提示 */
	public static boolean checkUserName(String name, Context context) {
		if (name == null || name.trim().length() == 0) {
			Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Length counts the UTF-16 units of the untrimmed name, so surrounding spaces count and a
		// character outside the basic plane counts as two.
		if (name.length() > MAX_USER_NAME) {
			Toast.makeText(context, "昵称不能超过" + MAX_USER_NAME + "个字", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static String getVersionName(Context context) {
		return UpdateUtils.getVersionName(context);
	}

	public static int getVersionCode(Context context) {
		return UpdateUtils.getVersionCode(context);
	}

	/** 本机号码（去掉 +86）；取不到时为空串 */
	public static String loadPhoneNumber(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the needed phone permission, getLine1Number throws SecurityException, which
			// is caught here; a null number then returns "".
			number = tm.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (number == null) {
			return "";
		}
		// "+8613812345678" becomes "13812345678"; other numbers are returned unchanged.
		return number.startsWith("+86") ? number.substring(3) : number;
	}
}
