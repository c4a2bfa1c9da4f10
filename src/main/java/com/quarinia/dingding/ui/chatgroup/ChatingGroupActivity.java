/*
 * Screen that registers itself with ActivityManagerUtil and then hosts a ChatingGroupFragment. The
 * activity's intent extras become the fragment's arguments, so callers configure the fragment
 * through the extras of the Intent that starts this activity.
 */
package com.quarinia.dingding.ui.chatgroup;

import android.os.Bundle;

import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.chatgroup.fragment.ChatingGroupFragment;
import com.quarinia.dingding.util.ActivityManagerUtil;

public class ChatingGroupActivity extends BaseFragmentActivity {
	public static final String TAG = "ChatingGroupActivity";
	public static final String FRAGMENT_CHATING_GROUP_LIST = "chating_group_gragment";
	public static final String FRAGMENT_CHAT_GROUP_DETAIL = "chat_group_detail_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		showFragment();
	}

	public void showFragment() {
		ChatingGroupFragment mChatingGroupFragment = new ChatingGroupFragment();
		// getExtras() is null when the starting Intent carried no extras; the fragment then
		// receives null arguments.
		mChatingGroupFragment.setArguments(getIntent().getExtras());
		// mFragmentManager comes from BaseFragmentActivity. The tag string lets FragmentTransform
		// identify this fragment.
		FragmentTransform.showFragments(mFragmentManager,
				mChatingGroupFragment, FRAGMENT_CHATING_GROUP_LIST, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
