/*
 * Builds the find page as an expandable menu list with a logout footer, and opens its sub-pages as
 * fragments on top of itself. The adapter and sub-pages call the public show methods. Each shown
 * fragment gets this one as its target, so a sub-page reporting RESULT_OK causes the user detail
 * to be fetched again, cached in LoginUtils and the rows rebuilt. Replies for user detail, order
 * creation and logout all return through onSuccess, switched on the TaskMethod.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.newfound.UserDetail;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MatchItemManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.OffLineManager;
import com.quarinia.dingding.manager.SpeakManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.login.fragment.SetPasswordFragment;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.newfound.adapter.NewFoundMenuAdapter;
import com.quarinia.dingding.ui.userinfo.fragment.UserInfoFragment;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.menu.MenuGroup;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import standin.billing.BillingStandIn;

/**
 * 发现页：个人资料、最新状态、我的群、申请广告、使用帮助、救命键、功能按钮、客服，底部注销。
 * 各子页面按NewFoundActivity中的标识显示在本页之上。
 */
public class NewFoundFragment extends BaseFragment implements IRequestCallback, OnChildClickListener {
	private MenuListView mMenuListView;
	private NewFoundMenuAdapter mAdapter;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_newfound_fragment);
		setTitle(R.string.newfound_title);
		setLeft("");
		mMenuListView = (MenuListView) findViewById(R.id.menu_lsv);
		// 夜间模式：切换后整页重建，背景随主题标志
		mMenuListView.setBackgroundColor(getResources().getColor(
				LoginUtils.getThemeFlag(getContext()) ? R.color.black : R.color.white));
		// The footer is inflated against the list without being attached, so addFooterView can
		// take it. Its second child is the logout button; a click sends OUT_LOGIN, and only a
		// successful reply runs logout.
		View footer = LayoutInflater.from(getContext()).inflate(R.layout.newfound_logout, mMenuListView, false);
		mMenuListView.addFooterView(footer);
		((ViewGroup) footer).getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskMethod.OUT_LOGIN.newRequest(null, getContext(), NewFoundFragment.this, null).execute();
			}
		});
		// Group ids and row types are interpreted by NewFoundMenuAdapter. For example, group(0, 1,
		// 2) gives group 0 two unclickable rows of types 1 and 2. The second group holds the three
		// clickable items whose ids 1 to 3 onChildClick dispatches on.
		mAdapter = new NewFoundMenuAdapter(getContext(), this);
		mAdapter.addMenuGroup(group(0, 1, 2));
		MenuGroup group = group(2);
		group.addSubMenu(item(1, getString(R.string.my_join_group)));
		group.addSubMenu(item(2, getString(R.string.newfound_apply_advertisement)));
		group.addSubMenu(item(3, getString(R.string.newfound_use_doc)));
		mAdapter.addMenuGroup(group);
		mAdapter.addMenuGroup(group(2, 6, 5));
		mAdapter.addMenuGroup(group(2, 4));
		mMenuListView.setAdapter(mAdapter);
		mMenuListView.setOnChildClickListener(this);
		// 登录后进来编辑个人资料（只一次，夜间模式重建本页时不再进入）
		Bundle bundle = getActivity().getIntent().getBundleExtra(JumpCenter.PARAM_BUNDLE);
		getActivity().getIntent().removeExtra(JumpCenter.PARAM_BUNDLE);
		if (bundle != null && bundle.getBoolean(HttpConstants.IS_EDIT)) {
			showUserInfoFragment(true);
		}
	}

	/**
	 * 一组菜单，types为各行的类型（见NewFoundMenuAdapter）
	 */
	private MenuGroup group(int id, int... types) {
		MenuGroup group = new MenuGroup();
		group.setId(id);
		for (int type : types) {
			// Rows built here carry only a type, with no id or title, and are marked unclickable,
			// unlike those from item.
			MenuItem item = new MenuItem();
			item.setType(type);
			item.setClickable(false);
			group.addSubMenu(item);
		}
		return group;
	}

	/**
	 * Items built here are not marked unclickable and carry the id that onChildClick switches on.
	 */
	private MenuItem item(int id, String title) {
		MenuItem item = new MenuItem();
		item.setId(id);
		item.setTitle(title);
		return item;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Only ids 1 to 3 open a page; other rows fall through. True is returned in every case, so
		// the click counts as handled.
		switch (mAdapter.getChild(groupPosition, childPosition).getMenuId()) {
		case 1:
			show(new JoinGroupFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_JOIN_GROUP);
			break;
		case 2:
			show(new AdvertisementApplyFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_APPLY_ADVERTISEMENT);
			break;
		case 3:
			show(new UseHelpFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_USE_HELP);
			break;
		}
		return true;
	}

	private void show(Fragment fragment, String tag) {
		// Making this fragment the target is what lets a sub-page send its result back to
		// onActivityResult here. The request code 70 is not checked there.
		fragment.setTargetFragment(this, 70);
		FragmentTransform.showFragments(getFragmentManager(), fragment, tag, true);
	}

	public void showUserInfoFragment(boolean isEdit) {
		UserInfoFragment fragment = new UserInfoFragment();
		fragment.setmIsEdit(isEdit);
		show(fragment, NewFoundActivity.FRAGMENT_NEWFOUND_USERINFO);
	}

	/**
	 * 认证申请：职务类型"2"为机构，其它为个人
	 */
	public void showApplyFragment(String officeType) {
		if ("2".equals(officeType)) {
			show(new CompanyApplyFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_COMPANY_APPLY);
		} else {
			show(new SelfApplyFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_SELF_APPLY);
		}
	}

	public void showNearByFragment() {
		show(new NearGuyFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_NEAR_GUY);
	}

	public void showChangePasswordFragment() {
		// No mobile or verify code is set, so SetPasswordFragment opens in change mode and asks
		// for the old password.
		show(new SetPasswordFragment(), NewFoundActivity.FRAGMENT_NEWFOUND_RESET_PASSWORD);
	}

	public void showHelpKeyFragment() {
		mAdapter.showHelpKeyFragment();
	}

	/**
	 * 没有支付页：选等级后下单，订单交给支付（替身，总是未支付），不授予任何等级
	 */
	public void showPayFragment() {
		// The picked index which becomes level which + 1, so the four entries send levels 1 to 4.
		// For example, the third entry sends level 3 with pay channel "alipay".
		String[] levels = { getString(R.string.pay_brank_a), getString(R.string.pay_brank_b),
				getString(R.string.pay_brank_c), getString(R.string.pay_brank_d) };
		new AlertDialog.Builder(getContext()).setTitle(R.string.newfound_brank)
				.setItems(levels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject json = new JSONObject();
						try {
							json.put(HttpConstants.ORDER_CREATE_LEVEL, which + 1);
							json.put(HttpConstants.ORDER_CREATE_PAYCHANNEL, "alipay");
							TaskMethod.CREATE_ORDER.newRequest(null, getContext(), NewFoundFragment.this, json).execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 资料、认证申请、救命键有变化时重新取用户详情再刷新
		if (resultCode == Activity.RESULT_OK) {
			// The request has no body, and its reply is handled under GET_USER_DETAIL in
			// onSuccess.
			TaskMethod.GET_USER_DETAIL.newRequest(null, getContext(), this, null).execute();
		}
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		switch (method) {
		case GET_USER_DETAIL:
			if (result != null) {
				// A null result skips the cache update, but the list is still rebuilt below.
				UserDetail detail = (UserDetail) result;
				LoginUtils.setUserImageUrl(getContext(), detail.getAvatar());
				LoginUtils.setLevel(getContext(), detail.getLevel());
				LoginUtils.setNickName(getContext(), detail.getNickname());
				LoginUtils.setAuthstatus(getContext(), detail.getAuthstatus());
				LoginUtils.setOfficeType(getContext(), detail.getType());
			}
			// 重新生成各行（认证状态只在生成行时读取）
			mMenuListView.setAdapter(mAdapter);
			break;
		case CREATE_ORDER:
			// The order result is handed to pay. A false return only shows the unpaid toast, and
			// nothing about the level is stored here.
			if (!BillingStandIn.pay(result)) {
				Toast.makeText(getContext(), R.string.newfound_pay_unpaid, Toast.LENGTH_SHORT).show();
			}
			break;
		case OUT_LOGIN:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * 注销：取消自动登录，断开IM，关闭所有页面，回到登录页
	 */
	private void logout() {
		// Auto login is turned off before the session state is torn down and the pages are closed.
		LoginUtils.setAutoLogin(false, getContext());
		CustomerApp.getInstance().onLoginOut();
		getContext().stopService();
		// The disconnect runs on its own thread to keep its network work off the main thread;
		// logout does not wait for it.
		new Thread() {
			public void run() {
				XmppConnectionManager.getInstance(CustomerApp.getInstance()).getConnection().disconnect();
			}
		}.start();
		MessageManager.destroy();
		FriendManager.destroy();
		MatchItemManager.destroy();
		OffLineManager.destroy();
		SpeakManager.destroy();
		// The list is copied first, because finishing an activity may remove it from the app's
		// list while the loop is still walking it.
		for (Activity activity : new ArrayList<Activity>(CustomerApp.getInstance().getActivityList())) {
			activity.finish();
		}
		// finish does not destroy activities at once, so this fragment's context can still start
		// the login page.
		JumpCenter.jump2LoginActivity(getContext(), false, null);
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Errors from every request only show the server message; a failed OUT_LOGIN leaves the
		// user logged in.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
