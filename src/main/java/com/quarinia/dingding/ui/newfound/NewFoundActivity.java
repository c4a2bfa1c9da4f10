/*
 * Hosts the new-found screen. On creation it registers with ActivityManagerUtil and, unless it is
 * restoring, shows a NewFoundFragment. It also toggles tapped text views as selected marks,
 * keeping their text in the shared KeyMarks list that other code reads back through getMark.
 */
package com.quarinia.dingding.ui.newfound;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.newfound.fragment.NewFoundFragment;
import com.quarinia.dingding.util.ActivityManagerUtil;

public class NewFoundActivity extends BaseFragmentActivity  {
	public static final String TAG = "NewFoundActivity";
	/**
	 * Tags for the screen's fragments; within this class only FRAGMENT_NEWFOUND is passed to
	 * FragmentTransform.
	 */
	public static final String FRAGMENT_NEWFOUND="newfound_fragment";
	public static final String FRAGMENT_NEWFOUND_HELP_KEY="newfound_help_key_fragment";
	public static final String FRAGMENT_NEWFOUND_HELP_KEY_SECOND="newfound_help_key_second_fragment";
	public static final String FRAGMENT_NEWFOUND_USERINFO="newfound_userinfo_fragment";
	public static final String FRAGMENT_NEWFOUND_COMPANY_APPLY="newfound_apply_company_fragment";
	public static final String FRAGMENT_NEWFOUND_SELF_APPLY="newfound_apply_self_fragment";
	public static final String FRAGMENT_NEWFOUND_JOIN_GROUP="newfound_join_group_fragment";
	public static final String FRAGMENT_NEWFOUND_USE_HELP="newfound_use_help_fragment";
	public static final String FRAGMENT_NEWFOUND_RESET_PASSWORD="newfound_reset_password_fragment";
	public static final String FRAGMENT_NEWFOUND_PAY="newfound_pay_fragment";
	public static final String FRAGMENT_NEWFOUND_NEAR_GUY="newfound_near_guy_fragment";
	public static final String FRAGMENT_NEWFOUND_HELP_KEY_RESET_PHONE="newfound_help_key_reset_phone_fragment";;
	public static final String FRAGMENT_NEWFOUND_APPLY_ADVERTISEMENT="newfound_apply_advertisement_fragment";;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ActivityManagerUtil before the first fragment is shown. A recreated
		// activity (after a rotation) gets its fragments back from the saved state.
		ActivityManagerUtil.addActivity(this);
		if (savedInstanceState == null)
			showFragment();
	}

	

	/**
	 * Adds a new NewFoundFragment through FragmentTransform.showFragments under FRAGMENT_NEWFOUND.
	 * replaceFragment below builds the same fragment with the same tag and flag but goes through
	 * replaceFragments.
	 */
	public void showFragment(){
		NewFoundFragment fragment = new NewFoundFragment();
		FragmentTransform.showFragments(mFragmentManager, fragment, FRAGMENT_NEWFOUND, true);
	}

	public void replaceFragment(){
		NewFoundFragment fragment = new NewFoundFragment();
		FragmentTransform.replaceFragments(mFragmentManager, fragment, FRAGMENT_NEWFOUND, true);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Toggles a tapped text view between unselected and selected. Unselected is opaque black text
	 * on tv_bar; selected is white text on tv_bar2. Selecting adds the view's text to KeyMarks,
	 * and deselecting removes it.
	 */
	public void showMark(View view){
		TextView tv =(TextView)view;
		tv.getCurrentTextColor();
		KeyMarks km=KeyMarks.getInstance();
		// Only text colored exactly 0xff000000 counts as unselected, so R.color.black must resolve
		// to that value for a second tap to deselect.
		if(tv.getCurrentTextColor()==0xff000000){
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_bar2));
			tv.setTextColor(getResources().getColor(R.color.white));
			
			km.addMark(tv.getText().toString());
		}else{
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_bar));
			tv.setTextColor(getResources().getColor(R.color.black));
			km.removeMark(tv.getText().toString());
		}
		
	}
}
