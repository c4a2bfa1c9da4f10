/*
 * Starts gallery pick, camera capture and crop screens for result, from either a Fragment or an
 * Activity. The caller runs goImageChoice or goCamera, then passes the resulting Uri to
 * goZoomImage from its onActivityResult. The crop result comes back under REQUEST_CROP. start
 * decides where results go: to the fragment when built with fromFragment true, otherwise to the
 * context cast to Activity.
 */
package com.quarinia.dingding.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lanraria.Contants;
import com.quarinia.dingding.ui.userinfo.CropImageActivity;

import java.io.File;

/**
 * 选图、拍照、裁剪。请求码：10 相册，20 拍照，2000 裁剪。
 * 裁剪由 CropImageActivity 完成，结果 extra "data" 为裁剪后的 Bitmap，"path" 为裁剪后的文件。
 */
public class CropImageHelper {

	public static final int REQUEST_ALBUM = 10;
	public static final int REQUEST_CAMERA = 20;
	public static final int REQUEST_CROP = 2000;

	/** 拍照保存的目录，与各页面相同 */
	public static final File FILE_CROP = new File(Environment.getExternalStorageDirectory(), "ImgCach");

	private Fragment mFragment;
	private Context mContext;
	private boolean mFromFragment;

	/**
	 * @param fromFragment 为 true 时由 fragment 启动，结果回到 fragment 的 onActivityResult
	 */
	public CropImageHelper(Fragment fragment, Context context, boolean fromFragment) {
		// With fromFragment false, start casts context to Activity, so context must then be an
		// Activity.
		mFragment = fragment;
		mContext = context;
		mFromFragment = fromFragment;
	}

	public CropImageHelper(Activity activity) {
		// mFromFragment stays false here, so start always uses this activity.
		mContext = activity;
	}

	private void start(Intent intent, int requestCode) {
		if (mFromFragment && mFragment != null) {
			mFragment.startActivityForResult(intent, requestCode);
		} else {
			((Activity) mContext).startActivityForResult(intent, requestCode);
		}
	}

	/** 从相册选图 */
	public void goImageChoice() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(intent, REQUEST_ALBUM);
	}

	/** 拍照，照片存到 FILE_CROP 下的 Contants.picName，返回它的 Uri */
	public Uri goCamera() {
		// The directory is made before the camera writes into it. The same file name is reused, so
		// each capture overwrites the last one. Keep the returned Uri, because the camera result
		// may not carry it.
		if (!FILE_CROP.exists()) {
			FILE_CROP.mkdirs();
		}
		Uri uri = Uri.fromFile(new File(FILE_CROP, Contants.picName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		start(intent, REQUEST_CAMERA);
		return uri;
	}

	/** 裁剪成 outputX x outputY，结果 Bitmap 在 extra "data" 中 */
	public void goZoomImage(Uri uri, int outputX, int outputY) {
		Intent intent = new Intent(mContext, CropImageActivity.class);
		// CropImageActivity reads a file path, so the Uri is resolved here. A null path makes the
		// crop screen show its failure toast and close.
		intent.putExtra("path", getImgLocalPath(mContext, uri));
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		start(intent, REQUEST_CROP);
	}

	/** content:// 由媒体库查出文件路径，其它 Uri 取其路径 */
	public static String getImgLocalPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Only content Uris query the media store, and a query with no row yields null. Other Uris
		// return their path unchanged.
		if ("content".equals(uri.getScheme())) {
			String path = null;
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			return path;
		}
		return uri.getPath();
	}
}
