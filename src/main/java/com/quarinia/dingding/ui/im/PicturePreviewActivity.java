/*
 * Previews a local image whose file path arrives in the MediaStore.EXTRA_OUTPUT extra and, when
 * the right title button is tapped, returns that same path as a RESULT_OK result and closes. The
 * image is loaded asynchronously through ImageLoader and set on the view once loading completes.
 * When the window attaches, it tries to start the view's current drawable as an animation.
 */
package com.quarinia.dingding.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PicturePreviewActivity extends BaseActivity {

	private String img_path;
	public static final int IMAGE_CHOICE = 10086;
	private ImageView imageView;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pic_preview);
		ActivityManagerUtil.addActivity(this);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {

		this.setTitle("图片预览");
		this.setLeft("");
		this.setRight("发送");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnima();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.pic_preview_view);
		// Read before setListener runs, which starts a load only when a path is present.
		img_path = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
		setListener();
	}

	private void setListener() {
		if (img_path != null) {
			// Memory and disk caching are off, RGB_565 uses two bytes per pixel instead of the
			// four of ARGB_8888, and EXIF orientation is applied so rotated photos show upright.
			DisplayImageOptions mLargeImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
					.showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.imgmask_failue)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(false).considerExifParams(true).build();

			ImageLoadingListener listener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
					// Stretches the view to fill its parent before setting the decoded bitmap.
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					imageView.setLayoutParams(params);
					imageView.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}

			};
			ImageLoader.getInstance().loadImage("file://" + img_path, mLargeImageOptions, listener);
		}
	}

	@Override
	protected void onRightClick(View view) {
		Intent intent = new Intent();
		// Returns the path unchanged so the calling screen can send the previewed image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, img_path);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startAnima() {
		try {
			// A drawable that is not an AnimationDrawable throws ClassCastException here, which is
			// caught and printed, so no animation starts.
			final AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
			// Starting inside post lets the view finish its pending work on the UI thread first.
			imageView.post(new Runnable() {

				@Override
				public void run() {
					drawable.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
