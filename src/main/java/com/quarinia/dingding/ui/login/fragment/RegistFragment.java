/*
 * Registration runs in two network steps. The code button requests an SMS code and starts a
 * one-second countdown. The register button validates input locally, asks the server to check the
 * code and, on success, sends the registration. A successful registration stores the username,
 * token and user id, turns on auto login and reports RESULT_OK to the target fragment.
 */
package com.quarinia.dingding.ui.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.login.LoginInfo;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.receiver.SMSCodeBroadcast;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面：手机号收验证码，校验通过后用手机号、验证码和密码注册，成功后登录态交给LoginFragment（请求码5）。
 */
public class RegistFragment extends BaseFragment implements OnClickListener, IRequestCallback {
	private EditText mMobileEt;
	private EditText mCodeEt;
	private EditText mPasswordEt;
	private EditText mPasswordAgainEt;
	private Button mCodeBt;
	/**
	 * 重新获取验证码的倒计时（秒）
	 */
	private int mTime = 60;
	private Handler mHandler = new Handler();
	/**
	 * 收到短信后自动填入验证码
	 */
	private SMSCodeBroadcast mSMSCodeBroadcast;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_regist_fragment);
		setTitle(R.string.regist);
		// An empty string still makes the left button visible, so the bar's back action is
		// available.
		setLeft("");
		mMobileEt = (EditText) findViewById(R.id.regist_mobile_number_et);
		mCodeEt = (EditText) findViewById(R.id.regist_validate_code_et);
		mPasswordEt = (EditText) findViewById(R.id.regist_password_et);
		mPasswordAgainEt = (EditText) findViewById(R.id.regist_password_again_et);
		mCodeBt = (Button) findViewById(R.id.regist_validate_code_bt);
		mCodeBt.setOnClickListener(this);
		findViewById(R.id.regist_bt).setOnClickListener(this);
		findViewById(R.id.regist_protocol_tv).setOnClickListener(this);
		mSMSCodeBroadcast = new SMSCodeBroadcast(getContext(), new SMSCodeBroadcast.AfterReceive() {
			@Override
			public void autoFill(String code) {
				// Unregisters on the first code, so a later message does not overwrite the field.
				mSMSCodeBroadcast.unregister();
				mCodeEt.setText(code);
			}
		});
	}

	@Override
	public void onClick(View v) {
		String phone = mMobileEt.getText().toString();
		switch (v.getId()) {
		case R.id.regist_validate_code_bt:
			if (!Utils.checkMobilePhoneNo(phone)) {
				Toast.makeText(getContext(), R.string.input_correct_phone_no, Toast.LENGTH_SHORT).show();
			} else if (mCodeBt.isEnabled()) {
				request(TaskMethod.SEND_VERIFICATION, null);
				// Unregistering first keeps the receiver from being registered twice on a repeat
				// request.
				mSMSCodeBroadcast.unregister();
				mSMSCodeBroadcast.register();
				mCodeBt.setEnabled(false);
				// Posting with no delay makes the first tick run at once: 60 becomes 59 and the
				// button shows 59 seconds.
				mHandler.post(postRunnable);
			}
			break;
		case R.id.regist_bt:
			String code = mCodeEt.getText().toString();
			String password = mPasswordEt.getText().toString();
			if (!Utils.checkMobilePhoneNo(phone)) {
				Toast.makeText(getContext(), R.string.input_correct_phone_no, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(getContext(), R.string.verification_code_hint, Toast.LENGTH_SHORT).show();
			} else if (code.length() != 6) {
				Toast.makeText(getContext(), R.string.verification_code_error, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(getContext(), R.string.password_empty, Toast.LENGTH_SHORT).show();
			} else if (!Utils.checkPassword(password)) {
				Toast.makeText(getContext(), R.string.password_error, Toast.LENGTH_SHORT).show();
			} else if (!password.equals(mPasswordAgainEt.getText().toString())) {
				Toast.makeText(getContext(), R.string.regist_password_not_same, Toast.LENGTH_SHORT).show();
			} else {
				// Only the code check is sent now; onSuccess sends REGISTER once the server
				// accepts the code.
				request(TaskMethod.CHECK_VERIFICATION, code);
			}
			break;
		case R.id.regist_protocol_tv:
			FragmentTransform.showFragments(getFragmentManager(), new RegistProtocolFragment(),
					LoginActivity.FRAGMENT_REGIST_PROTOCOL, true);
			break;
		}
	}

	private void request(TaskMethod method, String code) {
		JSONObject json = new JSONObject();
		String phone = mMobileEt.getText().toString();
		try {
			if (method == TaskMethod.REGISTER) {
				json.put(HttpConstants.REGISTER_PARAMETER_USER_NAME, phone);
				json.put(HttpConstants.REGISTER_PARAMETER_PASS_1, mPasswordEt.getText().toString());
				json.put(HttpConstants.REGISTER_PARAMETER_PASS_2, mPasswordAgainEt.getText().toString());
				json.put(HttpConstants.SET_PW_PARAMETER_VERIFY_CODE, code);
			} else {
				json.put(HttpConstants.CHECK_VERIFICATION_PARAMETER_MOBILE, phone);
				json.put(HttpConstants.CHECK_VERIFICATION_PARAMETER_REQUEST_TYPE, HttpConstants.DEF_TYPE_REGISTER);
				// SEND_VERIFICATION passes null, so only the mobile number and request type are
				// sent.
				if (code != null) {
					json.put(HttpConstants.CHECK_VERIFICATION_PARAMETER_VERIFYCODE, code);
				}
			}
			method.newRequest(null, getContext(), this, json).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object data) {
		switch (method) {
		case CHECK_VERIFICATION:
			// Reads the code field again, so it sends whatever the field holds at the moment the
			// check succeeds.
			request(TaskMethod.REGISTER, mCodeEt.getText().toString());
			break;
		case REGISTER:
			if (data != null) {
				LoginInfo loginInfo = (LoginInfo) data;
				Toast.makeText(getContext(), HttpConstants.REGISTER_RETURN_SUCCESS_MESSAGE, Toast.LENGTH_SHORT).show();
				Config.setUsername(getContext(), mMobileEt.getText().toString());
				LoginUtils.setUserToken(getContext(), loginInfo.getToken());
				LoginUtils.setUserId(getContext(), loginInfo.getUserid());
				LoginUtils.setAutoLogin(true, getContext());
				// The caller must have set a target fragment; otherwise getTargetFragment returns
				// null and this line throws.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Only a failed send resets the countdown; a failed check or registration just shows the
		// message.
		if (method == TaskMethod.SEND_VERIFICATION) {
			stopCountDown();
		}
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	private void stopCountDown() {
		mHandler.removeCallbacks(postRunnable);
		mTime = 60;
		mCodeBt.setText(R.string.get_verification_code);
		mCodeBt.setEnabled(true);
	}

	/**
	 * 倒计时，结束后可重新获取验证码
	 */
	private Runnable postRunnable = new Runnable() {
		@Override
		public void run() {
			// Trace: the ticks show 59 down to 0, and the next tick at 0 resets the button, so it
			// comes back about 61 seconds after the tap.
			if (mTime > 0) {
				mTime--;
				mCodeBt.setText(mTime + getString(R.string.second));
				mHandler.postDelayed(this, 1000);
			} else {
				stopCountDown();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending ticks, so none of them touch the button after the fragment is destroyed.
		mHandler.removeCallbacks(postRunnable);
		mSMSCodeBroadcast.unregister();
	}

	@Override
	protected boolean onBackPressed() {
		// Never handles the back key itself.
		return false;
	}
}
