/*
 * Fixed three-page adapter that builds a new fragment for a position when FragmentPagerAdapter
 * asks for one. The adapter reuses fragments it has already added, so getItem runs only for pages
 * not yet held by the manager.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quarinia.dingding.ui.im.fragment.MsgInfomationAdviceFragment;
import com.quarinia.dingding.ui.im.fragment.MsgInfomationNewsFragment;
import com.quarinia.dingding.ui.im.fragment.MsgInfomationToastFragment;

/**
 * 消息资讯的三页：0 广告，1 新闻，2 公告（与MsgInfomationActivity的页序一致）
 */
public class MsgInfomationViewPagerAdapter extends FragmentPagerAdapter {

	public MsgInfomationViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new MsgInfomationAdviceFragment();
		case 1:
			return new MsgInfomationNewsFragment();
		// Also covers position 2 and any index outside 0 to 2.
		default:
			return new MsgInfomationToastFragment();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
