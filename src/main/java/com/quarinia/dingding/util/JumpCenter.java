/*
 * Starts the app's activities through one path. newIntent attaches the optional bundle and adds
 * FLAG_ACTIVITY_NEW_TASK for non-Activity contexts, and jump then starts the intent either plainly
 * or for result. Each jump2 method only picks the target class. jump2UserInfoActivity and
 * jump2NewFoundActivity open the same activity, and jump2CityActivity alone routes the result to a
 * fragment.
 */
package com.quarinia.dingding.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.quarinia.dingding.ui.im.IMChatListActivity;
import com.quarinia.dingding.ui.im.MsgInfomationActivity;
import com.quarinia.dingding.ui.im.NewsMessageInfoActivity;
import com.quarinia.dingding.ui.im.SystemMessageListActivity;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.userinfo.CityListActivity;

/**
 * 页面跳转。bundle 以 extra "param_bundle" 传给目标页面；forResult 为 true 时以 bundle 中的
 * "request_code"（默认 0）作为请求码启动。
 */
public class JumpCenter {

	public static final String PARAM_BUNDLE = "param_bundle";
	public static final String REQUEST_CODE = "request_code";

	private static Intent newIntent(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtra(PARAM_BUNDLE, bundle);
		}
		// Starting an activity from a non-Activity context without a new task would fail, which is
		// why the flag is added here.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	private static int requestCode(Bundle bundle) {
		// A null bundle or a missing key gives request code 0, which still delivers a result.
		return bundle == null ? 0 : bundle.getInt(REQUEST_CODE, 0);
	}

	private static void jump(Context context, Class<?> cls, boolean forResult, Bundle bundle) {
		Intent intent = newIntent(context, cls, bundle);
		// forResult is ignored for a non-Activity context, which starts the page plainly and gets
		// no result back.
		if (forResult && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode(bundle));
		} else {
			context.startActivity(intent);
		}
	}

	public static void jump2MainActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, MainActivity.class, forResult, bundle);
	}

	public static void jump2LoginActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, LoginActivity.class, forResult, bundle);
	}

	/** 个人资料在“发现”页面中编辑，bundle 中 is_edit 为 true 表示登录后的编辑 */
	public static void jump2UserInfoActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, NewFoundActivity.class, forResult, bundle);
	}

	public static void jump2NewFoundActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, NewFoundActivity.class, forResult, bundle);
	}

	/** 聊天列表 */
	public static void jump2ChatActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, IMChatListActivity.class, forResult, bundle);
	}

	public static void jump2MsgInfomaionActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, MsgInfomationActivity.class, forResult, bundle);
	}

	public static void jump2NewsMessageInfoActivity(Context context, boolean forResult, Bundle bundle) {
		jump(context, NewsMessageInfoActivity.class, forResult, bundle);
	}

	public static void jump2SysMsgListActivity(Context context, Bundle bundle) {
		// Always starts without a result.
		jump(context, SystemMessageListActivity.class, false, bundle);
	}

	/** 城市选择，结果回到 fragment 的 onActivityResult */
	public static void jump2CityActivity(Context context, Fragment fragment, boolean forResult, Bundle bundle) {
		Intent intent = newIntent(context, CityListActivity.class, bundle);
		// fragment is used only when forResult is true and must then be non-null.
		if (forResult) {
			fragment.startActivityForResult(intent, requestCode(bundle));
		} else {
			context.startActivity(intent);
		}
	}
}
