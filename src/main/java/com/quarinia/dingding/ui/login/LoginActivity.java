/*
 * Hosts the login flow: on creation it registers itself with ActivityManagerUtil and shows a new
 * LoginFragment under the tag FRAGMENT_LOGIN through FragmentTransform. FRAGMENT_LOGIN and
 * FRAGMENT_SET_PASSWORD are passed as tags to FragmentTransform.showFragments, here and in
 * ForgetPasswordFragment.
 */
package com.quarinia.dingding.ui.login;

import android.os.Bundle;

import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.login.fragment.LoginFragment;
import com.quarinia.dingding.util.ActivityManagerUtil;

public class LoginActivity extends BaseFragmentActivity {
	/** 本页面的标识 **/
	public static final String TAG = "LoginActivity";
	/**
	 * 登录fragment的标识
	 */
	public static final String FRAGMENT_LOGIN = "login_fragment";

	/**
	 * 个人信息填充fragment的标识
	 */
	public static final String FRAGMENT_USER_INFO = "user_info_fragment";
	public static final String ISFORGETPASSWORD = "isforgetPassword";
	/**
	 * 注册的Fragment
	 */
	public static final String FRAGMENT_REGIST = "regist_fragment";
	/**
	 * 注册协议Fragment的标识
	 */
	public static final String FRAGMENT_REGIST_PROTOCOL = "regist_protocol_fragment";
	/**
	 * 设置密码Fragment
	 */
	public static final String FRAGMENT_SET_PASSWORD = "set_password_fragment";
	/**
	 * 忘记密码Fragment
	 */
	public static final String FRAGMENT_FORGET_PASSWORD = "forget_password_fragment";

	public static final String BINDED="平台帐号已绑定请登录!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(LoginActivity.this);
		// savedInstanceState is not checked, so every onCreate call builds and shows a new
		// LoginFragment.
		LoginFragment loginFragment =new LoginFragment();
		FragmentTransform.showFragments(mFragmentManager, loginFragment, FRAGMENT_LOGIN, true);
	}

	@Override
	protected void onResume() {
		// Adds nothing beyond the base class behaviour.
		super.onResume();
	}
}
