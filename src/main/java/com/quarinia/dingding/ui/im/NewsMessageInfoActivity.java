/*
 * Shows one news message in detail: the IMMessage in the param_bundle extra holds a JSON string
 * whose cover, title, content and url fields fill an image, two text views and a WebView. Both the
 * image and the page address are prefixed with the file server address from LoginUtils. If the
 * content is empty or not valid JSON the views stay blank, but the title bar is still set.
 */
package com.quarinia.dingding.ui.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.DateUtils;
import com.quarinia.dingding.util.LoginUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class NewsMessageInfoActivity extends BaseActivity {

	private TextView titleTv;
	private TextView timeTv;
	private ImageView imgIv;
	private TextView contentTv;
	private WebView contentWv;
	private IMMessage message;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {

		ActivityManagerUtil.addActivity(this);
		init();
	}

	public void init() {
		setContentView(R.layout.layout_newsmessage_info);
		titleTv = (TextView) findViewById(R.id.titleTv);
		timeTv = (TextView) findViewById(R.id.timeTv);
		imgIv = (ImageView) findViewById(R.id.imgIv);
		contentWv = (WebView) findViewById(R.id.contentWv);
		contentTv = (TextView) findViewById(R.id.contentTv);

		// The intent must carry param_bundle holding an IMMessage, otherwise a
		// NullPointerException follows here or on the next check.
		message = (IMMessage) getIntent().getBundleExtra("param_bundle").getSerializable("IMMessage");
		JSONObject mData = null;

		if (!TextUtils.isEmpty(message.getContent())) {
			try {
				mData = new JSONObject(message.getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mData != null) {
				// cover is appended directly to the server address, whereas url below gets a "/"
				// inserted between the two.
				ImageLoader.getInstance().displayImage(LoginUtils.getFileserver(this) + mData.optString("cover"), imgIv,
						DisplayImageOptions.createSimple());
				titleTv.setText( mData.optString("title"));
				contentTv.setText(mData.optString("content"));
				// An empty time becomes 0; any other value must be a decimal long, as parseLong
				// throws otherwise.
				timeTv.setText( DateUtils.formatDate(Long.parseLong(TextUtils.isEmpty(message.getTime())?"0":message.getTime())));


				WebSettings webSettings = contentWv.getSettings();
				webSettings.setSupportZoom(true);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setDefaultFontSize(5);
				contentWv.loadUrl(LoginUtils.getFileserver(this) + "/" + mData.optString("url"));
			}
		}
		initTitle();
	}

	protected void initTitle() {
		setTitle("详情");

		setLeft("");

		setRight(null);
	}
}
