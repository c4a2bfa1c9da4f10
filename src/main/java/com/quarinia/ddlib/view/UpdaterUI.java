/*
 * Update dialog with no title bar. Its layout must contain the android ids title, message, button1
 * and button2; otherwise the constructor or show fails on a null view. show(VersionInfo) stores
 * the version before the dialog appears, and button1 later reads it.
 */
package com.quarinia.ddlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarinia.ddlib.utils.UpdateUtils;
import com.quarinia.dingding.dao.appversion.VersionInfo;

/**
 * 新版本提示框。布局中：android:id/title 显示版本，android:id/message 显示更新内容，
 * android:id/button1 打开下载地址，android:id/button2 以后再说（取消对话框）。
 */
public class UpdaterUI extends Dialog {
	private VersionInfo mVersionInfo;

	public UpdaterUI(Context context, int layoutId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mVersionInfo is set only by show(VersionInfo); calling the plain show() leaves
				// it null here.
				UpdateUtils.startUpdate(mVersionInfo.getUrl(), getContext());
				dismiss();
			}
		});
		findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel runs any cancel listener and then dismisses, whereas button1 only
				// dismisses.
				cancel();
			}
		});
	}

	public void show(VersionInfo versionInfo) {
		mVersionInfo = versionInfo;
		((TextView) findViewById(android.R.id.title)).setText("发现新版本 " + versionInfo.getVerName());
		((TextView) findViewById(android.R.id.message)).setText(versionInfo.getUpdateContent());
		show();
	}
}
