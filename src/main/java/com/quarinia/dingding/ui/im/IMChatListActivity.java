/*
 * Hosts the instant-message chat list: on creation it registers itself with ActivityManagerUtil
 * and places a new IMChatListFragment through FragmentTransform.
 */
package com.quarinia.dingding.ui.im;

import android.os.Bundle;

import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;
import com.quarinia.dingding.util.ActivityManagerUtil;

/**
 * 即时消息
 */
public class IMChatListActivity extends BaseFragmentActivity {
	public static final String TAG = IMChatListActivity.class.getSimpleName();
	public static final String FRAGMENT_IM_CHAT_LIST = "im_chat_list_fragment";
	public static final String FRAGMENT_NEW_CHAT_GROUP = "new_chat_group_fragment";
	public static final String FRAGMENT_SEARCH_CHAT_GROUP = "search_chat_group_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		showFragment();
	}

	/**
	 * Each call creates a new fragment instance rather than reusing one found by its tag.
	 */
	public void showFragment() {
		IMChatListFragment fragment = new IMChatListFragment();
		FragmentTransform.showFragments(mFragmentManager, fragment, FRAGMENT_IM_CHAT_LIST, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
