/*
 * Shows one received help message, passed as a serialized HistoryChatBean under the extra
 * "helpmsg". The extra must be present, because the bean is used without a null check.
 */
package com.quarinia.dingding.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.util.DateUtils;

/**
 * 显示收到的一条救命信息（MainFragment传入extra "helpmsg"）：发送人、时间、内容（地址）和经纬度
 */
public class HelpMsgActivity extends BaseActivity {

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_help_msg_activity);
		setTitle(R.string.help_msg_title);
		setLeft("");
		// An empty notice time falls back to "0", which formats as the epoch start. A non-numeric
		// value would make Long.parseLong throw. The place text passes longitude before latitude
		// into help_msg_place.
		HistoryChatBean msg = (HistoryChatBean) getIntent().getSerializableExtra("helpmsg");
		((TextView) findViewById(R.id.help_msg_nickname_tv)).setText(msg.getNickname());
		((TextView) findViewById(R.id.help_msg_time_tv)).setText(DateUtils.formatDate(
				Long.parseLong(TextUtils.isEmpty(msg.getNoticeTime()) ? "0" : msg.getNoticeTime())));
		((TextView) findViewById(R.id.help_msg_content_tv)).setText(msg.getContent());
		((TextView) findViewById(R.id.help_msg_place_tv)).setText(getString(R.string.help_msg_place,
				msg.getLng(), msg.getLat()));
	}
}
