/*
 * Sets a new password in two modes, chosen by whether a verify code was handed in before the
 * fragment is created. localOnCreate reads that code once to pick the title and hide the
 * old-password field. onClick validates the fields and sends either SET_PWD or CHANGE_PWD with
 * this fragment as callback. onSuccess then tells the modes apart by the returned TaskMethod and
 * pops the back stack accordingly.
 */
package com.quarinia.dingding.ui.login.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码。带手机号和验证码时（忘记密码）用SET_PWD重置，之后回到登录页；
 * 不带时（发现页的修改密码）要输入旧密码，用CHANGE_PWD修改。
 */
public class SetPasswordFragment extends BaseFragment implements OnClickListener, IRequestCallback {
	/**
	 * Acts as the mode flag: null means change mode with the old password required, non-null means
	 * reset mode with mMobile sent alongside it.
	 */
	private String mVerifyCode;
	private String mMobile;
	private EditText mOldEt;
	private EditText mNewEt;
	private EditText mAgainEt;

	/**
	 * Must be called before the fragment is shown, because localOnCreate reads mVerifyCode only
	 * once to set up the page.
	 */
	public void setmVerifyCode(String mVerifyCode) {
		this.mVerifyCode = mVerifyCode;
	}

	public void setmMobile(String mMobile) {
		this.mMobile = mMobile;
	}

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_set_password_fragment);
		setLeft("");
		mOldEt = (EditText) findViewById(R.id.set_password_old_et);
		mNewEt = (EditText) findViewById(R.id.set_password_new_et);
		mAgainEt = (EditText) findViewById(R.id.set_password_again_et);
		findViewById(R.id.set_password_bt).setOnClickListener(this);
		if (mVerifyCode != null) {
			setTitle(R.string.set_password_title);
			mOldEt.setVisibility(View.GONE);
		} else {
			setTitle(R.string.set_password_change_title);
		}
	}

	@Override
	public void onClick(View v) {
		String password = mNewEt.getText().toString();
		// Checks stop at the first failure, so one click shows one toast. The order is: old
		// password (change mode only), empty new password, Utils.checkPassword, then an exact
		// match with the repeated entry.
		if (mVerifyCode == null && TextUtils.isEmpty(mOldEt.getText())) {
			Toast.makeText(getContext(), R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(getContext(), R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else if (!Utils.checkPassword(password)) {
			Toast.makeText(getContext(), R.string.password_error, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(mAgainEt.getText().toString())) {
			Toast.makeText(getContext(), R.string.regist_password_not_same, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				TaskMethod method;
				if (mVerifyCode != null) {
					method = TaskMethod.SET_PWD;
					json.put(HttpConstants.SET_PW_PARAMETER__MOBILE, mMobile);
					json.put(HttpConstants.SET_PW_PARAMETER_VERIFY_CODE, mVerifyCode);
					json.put(HttpConstants.SET_PW_PARAMETER_NEW_PW, password);
				} else {
					method = TaskMethod.CHANGE_PWD;
					json.put(HttpConstants.CHANGE_PW_PARAMETER_OLD_PASSWORD, mOldEt.getText().toString());
					json.put(HttpConstants.CHANGE_PW_PARAMETER_NEW_PASSWORD, password);
				}
				// The request runs asynchronously, and its outcome comes back to onSuccess or
				// onError carrying the same TaskMethod chosen above.
				method.newRequest(null, getContext(), this, json).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object data) {
		Toast.makeText(getContext(), R.string.set_password_success, Toast.LENGTH_SHORT).show();
		if (method == TaskMethod.SET_PWD) {
			// 连同忘记密码页一起出栈，回到登录页用新密码登录
			getFragmentManager().popBackStack(LoginActivity.FRAGMENT_FORGET_PASSWORD,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			// Change mode was opened from the find page, so only this fragment is removed.
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
