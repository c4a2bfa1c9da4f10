/*
 * Screen that registers itself with ActivityManagerUtil and hosts a ChatGroupDetailFragment. It
 * forwards the starting Intent's extras, such as the "flag" and "groupInfo" entries that
 * GroupAdapter puts there, as the fragment's arguments.
 */
package com.quarinia.dingding.ui.chatgroup;

import android.os.Bundle;

import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.chatgroup.fragment.ChatGroupDetailFragment;
import com.quarinia.dingding.util.ActivityManagerUtil;

public class ChatingGroupDetailActivity extends BaseFragmentActivity {
	/**
	 * Same tag text as ChatingGroupActivity, so log lines from the two screens carry the same
	 * label.
	 */
	public static final String TAG = "ChatingGroupActivity";
	public static final String FRAGMENT_CHAT_GROUP_DETAIL = "chat_group_detail_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		showFragment();
	}

	public void showFragment() {
		ChatGroupDetailFragment mChatingGroupFragment = new ChatGroupDetailFragment();
		// Extras can be null when the caller supplied none, and the fragment then gets null
		// arguments.
		mChatingGroupFragment.setArguments(getIntent().getExtras());
		FragmentTransform.showFragments(mFragmentManager,
				mChatingGroupFragment, FRAGMENT_CHAT_GROUP_DETAIL, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
