/*
 * Shows one image full view and closes on tap. The "imgurl" extra must be non-null, because it
 * goes straight into File and startsWith.
 */
package com.quarinia.dingding.ui.userinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.LoginUtils;

import java.io.File;

/**
 * 查看一张图片。extra "imgurl"：服务器上的相对路径（前面加文件服务器地址）、完整网址或本地文件
 */
public class PhotoViewer extends BaseActivity {

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_photo_viewer);
		setTitle(R.string.photo_viewer_title);
		setLeft("");
		ImageView image = (ImageView) findViewById(R.id.photo_viewer_iv);
		String url = getIntent().getStringExtra("imgurl");
		if (new File(url).isFile()) {
			url = "file://" + url;
		} else if (!url.startsWith("http")) {
			url = LoginUtils.getFileserver(this) + url;
		}
		CustomerApp.mImageLoader.displayImage(url, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
