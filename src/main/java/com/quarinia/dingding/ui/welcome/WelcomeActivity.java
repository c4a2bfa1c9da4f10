/*
 * Hosts the splash screen: on creation it shows a new welcome fragment through the activity's
 * fragment manager under the tag below, and adds nothing else to its lifecycle.
 */
package com.quarinia.dingding.ui.welcome;

import android.os.Bundle;

import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.welcome.fragment.WelcomeFragment;

public class WelcomeActivity extends BaseFragmentActivity {
	/**
	 * Tag the welcome fragment is registered under when the activity is created.
	 */
	public static final String FRAGMENT_WELCOME = "welcome_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void showFragments() {
		WelcomeFragment homeFragment = new WelcomeFragment();
		FragmentTransform.showFragments(mFragmentManager, homeFragment,
				FRAGMENT_WELCOME, true);
	}

}
