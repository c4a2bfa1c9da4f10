/*
 * Center-crops an image file to a square, scales it and previews it. On confirm, it writes the
 * result as PNG into the cache directory and returns its path. localOnCreate does all decoding and
 * cropping up front and keeps the result in mCropped for onRightClick to save. If decoding fails,
 * the activity closes with a toast before mCropped is set.
 */
package com.quarinia.dingding.ui.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanraria.Contants;
import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：取extra "path"图片中间最大的正方形，缩放到"outputX"x"outputY"（缺省最大640），
 * 显示出来，确定后存为Contants.picName，结果extra "path"为该文件，"return-data"为true时
 * extra "data"为裁剪后的Bitmap。
 */
public class CropImageActivity extends BaseActivity {
	private static final int MAX_SIZE = 640;
	private Bitmap mCropped;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_crop_image_activity);
		setTitle(R.string.crop_image_title);
		setLeft("");
		setRight(getString(R.string.ok));
		Intent intent = getIntent();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		String path = intent.getStringExtra("path");
		BitmapFactory.decodeFile(path, options);
		// The sample size doubles while the short side, halved once more, would still be at least
		// MAX_SIZE. For 3000x2000: 2000/2=1000 gives size 2, then 2000/4=500 stops, so the image
		// decodes at 1500x1000. A failed bounds decode leaves the size at 1.
		options.inSampleSize = 1;
		while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The largest centred square is taken: for 1500x1000 the side is 1000 and the offset is
		// (250, 0).
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		// Without extras the output is the square side capped at 640, and outputY follows outX, so
		// the result stays square.
		int outX = intent.getIntExtra("outputX", Math.min(side, MAX_SIZE));
		int outY = intent.getIntExtra("outputY", outX);
		mCropped = Bitmap.createScaledBitmap(square, outX, outY, true);
		((ImageView) findViewById(R.id.crop_image_iv)).setImageBitmap(mCropped);
	}

	@Override
	protected void onRightClick(View view) {
		File file = new File(getCacheDir(), Contants.picName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			mCropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		// The bitmap goes into the result only when the caller asked for it with "return-data", as
		// CropImageHelper does.
		if (getIntent().getBooleanExtra("return-data", false)) {
			data.putExtra("data", mCropped);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
