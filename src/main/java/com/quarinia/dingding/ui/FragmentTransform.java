/*
 * Wraps fragment transactions for the fragment_container view. Showing hides the current fragment
 * and stacks the new one over it, while replacing swaps it out with no back stack entry. Both can
 * fade, and both commit with state loss allowed.
 */
package com.quarinia.dingding.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quarinia.dingding.R;

/**
 * 在fragment_template的容器里切换Fragment
 */
public class FragmentTransform {

	/**
	 * 隐藏当前的Fragment并显示新的；已有Fragment时进入返回栈，返回键回到上一个
	 */
	public static void showFragments(FragmentManager fm, Fragment fragment, String tag, boolean anim) {
		FragmentTransaction ft = begin(fm, anim);
		Fragment current = fm.findFragmentById(R.id.fragment_container);
		if (current != null) {
			ft.hide(current);
			// When there is no current fragment, no back stack entry is made, so the back key
			// never pops the first fragment.
			ft.addToBackStack(tag);
		}
		ft.add(R.id.fragment_container, fragment, tag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 用新的Fragment替换容器里的，不进返回栈
	 */
	public static void replaceFragments(FragmentManager fm, Fragment fragment, String tag, boolean anim) {
		FragmentTransaction ft = begin(fm, anim);
		ft.replace(R.id.fragment_container, fragment, tag);
		ft.commitAllowingStateLoss();
	}

	private static FragmentTransaction begin(FragmentManager fm, boolean anim) {
		FragmentTransaction ft = fm.beginTransaction();
		if (anim) {
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return ft;
	}
}
