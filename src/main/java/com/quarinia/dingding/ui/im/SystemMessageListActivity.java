/*
 * Lists recent system messages from MessageManager, then marks the 1001 sender's messages as read
 * and broadcasts update_system so listeners can refresh.
 */
package com.quarinia.dingding.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.ui.im.adapter.SystemMessageListAdapter;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.LoginUtils;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMessageListActivity extends BaseActivity {

	private ListView messageLv;
	private SystemMessageListAdapter mAdapter = null;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		ActivityManagerUtil.addActivity(this);
		init();
	}

	public void init() {
		setContentView(R.layout.layout_systemmsg_list);
		messageLv = (ListView) findViewById(R.id.messageLv);

		// 更新数据
		 List<HistoryChatBean> mDatas = MessageManager.getInstance(this).getRecentSystemMsg();
		// The same list reaches the adapter both through its constructor and through setList.
		mAdapter = new SystemMessageListAdapter(this,mDatas);
		mAdapter.setList(mDatas);

		messageLv.setAdapter(mAdapter);

		initTitle();

		// 更新1001状态为已读
		NoticeManager.getInstance(this).updateStatusByFrom("1001@" + LoginUtils.getXmppserversid(this), 0);
		Intent it = new Intent("update_system");
		Bundle b = new Bundle();
		it.putExtras(b);
		sendBroadcast(it);
	}

	protected void initTitle() {
		setTitle("系统消息");

		setLeft("");

		setRight("");
	}

}
