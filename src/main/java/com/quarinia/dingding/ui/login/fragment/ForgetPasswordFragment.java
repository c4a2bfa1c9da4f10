/*
 * Runs the forgot-password screen in two steps: first it requests a verification code for a phone
 * number, then it checks the code the user types. Tapping the get-code button validates the
 * number, sends SEND_VERIFICATION and starts a one-second countdown in postRunnable, which keeps
 * the button disabled. onPause and onDestroy cancel the pending tick, and onResume restarts it
 * while the button is still disabled. Tapping Next checks the code's length and sends
 * CHECK_VERIFICATION. Its success callback opens SetPasswordFragment with the phone and code, and
 * any request error resets the countdown.
 */
package com.quarinia.dingding.ui.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFragment extends  BaseFragment implements
		OnClickListener, IRequestCallback {
	private static final String TAG = "ForgetPasswordFragment";
	private EditText mForgetPasswordMobileNumberEt;
	private EditText mForgetPasswordValidateCodeEt;
	private Button mForgetPasswordValidateCodeBt;
	private Button mForgetPasswordNextBt;
	/**
	 * Seconds left in the resend countdown; set back to 60 once a countdown finishes or a request
	 * fails.
	 */
	private int mTime = 60;
	/**
	 * Read from the code field on each Next tap, and again when CHECK_VERIFICATION succeeds; the
	 * second value is the one handed to SetPasswordFragment.
	 */
	private String mVerifyCode;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		 init();
	}

	/**
	 * setContentView must run before findViewByIds, and findViewByIds before initView and
	 * setListeners, because those two use the view fields it fills.
	 */
	private void init() {
		setContentView(R.layout.layout_forget_password_fragment);
		initTitle();
		findViewByIds();
		initView();
		setListeners();
	}

	protected void initTitle() {
		this.setTitle(R.string.forget_password_title);
		this.setLeft("");
	}

	protected void initView() {
		mForgetPasswordMobileNumberEt.setText(Utils
				.loadPhoneNumber(getContext()));
	}

	protected void findViewByIds() {
		mForgetPasswordMobileNumberEt = (EditText) findViewById(R.id.forget_password_mobile_number_et);
		mForgetPasswordValidateCodeEt = (EditText) findViewById(R.id.forget_password_validate_code_et);
		mForgetPasswordValidateCodeBt = (Button) findViewById(R.id.forget_password_validate_code_bt);
		mForgetPasswordNextBt = (Button) findViewById(R.id.forget_password_next_bt);
	}

	protected void setListeners() {
		mForgetPasswordValidateCodeBt.setOnClickListener(this);
		mForgetPasswordNextBt.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the pending tick so the countdown halts while paused; mTime keeps its value for
		// onResume.
		mHandler.removeCallbacks(postRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A countdown stopped by onPause goes on from mTime.
		if (!mForgetPasswordValidateCodeBt.isEnabled())
			mHandler.postDelayed(postRunnable, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Keeps a queued tick from updating the button after the fragment is destroyed.
		mHandler.removeCallbacks(postRunnable);
	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object data) {
		switch (method) {
		case CHECK_VERIFICATION:// 校验验证码
			Toast.makeText(getContext(), "校验验证码成功！", Toast.LENGTH_SHORT).show();
	
			// The field is read again when the response arrives, so the code passed on is whatever
			// the field holds at that moment.
			mVerifyCode = mForgetPasswordValidateCodeEt.getText().toString();
			SetPasswordFragment setPasswordFragment=new SetPasswordFragment();
			// Passes this fragment's own target fragment on as the new fragment's target, with
			// request code 87.
			setPasswordFragment.setTargetFragment(getTargetFragment(), 87);
			setPasswordFragment.setmVerifyCode(mVerifyCode);
			setPasswordFragment.setmMobile(getPhone());
			FragmentTransform.showFragments(getContext().getmFragmentManager(), 
					setPasswordFragment, LoginActivity.FRAGMENT_SET_PASSWORD , true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Any failed request, sending or checking, stops the countdown and re-enables the button;
		// the next countdown starts at 60 again.
		mHandler.removeCallbacks(postRunnable);
		mTime = 60;
		mForgetPasswordValidateCodeBt.setText(getString(R.string.get_verification_code));
		mForgetPasswordValidateCodeBt.setClickable(true);
		mForgetPasswordValidateCodeBt.setEnabled(true);
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password_validate_code_bt:
			// 点击获取验证码按钮时判断手机号是否正确
			if (mForgetPasswordValidateCodeBt.isClickable()) {
				doGetValidateCode(getPhone());
			}
			break;
		case R.id.forget_password_next_bt:
			mVerifyCode = mForgetPasswordValidateCodeEt.getText().toString();
			// checkCode shows its own toast on failure, so an invalid code simply ends the click.
			if (checkCode(mVerifyCode)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("mobile", getPhone());
					jsonObject.put("requesttype", "0");
					jsonObject.put("verifycode", mVerifyCode);
					TaskMethod.CHECK_VERIFICATION.newRequest(null, getContext(), this,
							jsonObject).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			 }
			break;

		default:
			break;
		}
	}

	private String getPhone() {
		// Returns the raw field text; only the get-code path checks it with checkPhoneNumber.
		return mForgetPasswordMobileNumberEt.getText().toString();

	}

	/**
	 * 检查验证码合法性
	 */
	private boolean checkCode(String str) {
		// Only emptiness and length are checked: an empty code gives the hint toast, 12345 gives
		// the error toast, and both 123456 and abcdef pass.
		if (TextUtils.isEmpty(str)) {
			Toast.makeText(getContext(), R.string.verification_code_hint, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (str.length() != 6) {
			Toast.makeText(getContext(), R.string.verification_code_error, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * 获取验证码
	 */
	private void doGetValidateCode(String mNumber) {
		// 用手机号获取验证码
		if (checkPhoneNumber(mNumber)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", mNumber);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", mNumber);
				jsonObject.put("requesttype", "0");
			    TaskMethod.SEND_VERIFICATION.newRequest(null, getContext(), this,
						jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The button is disabled whether or not the request was built, and before any reply
			// arrives.
			mForgetPasswordValidateCodeBt.setEnabled(false);
			mForgetPasswordValidateCodeBt.setClickable(false);
			// post runs the first tick at once, so the button shows 59 immediately.
			mHandler.post(postRunnable);
		}
	}

	private int mAuthTime = 0;

	/**
	 * Created with the no-argument constructor, so it runs postRunnable on the looper of the
	 * thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAuthTime--;
			if (mAuthTime > 0) {
				mForgetPasswordValidateCodeBt.setText("请等待("
						+ mAuthTime + ")");
				mForgetPasswordValidateCodeBt.setTextColor(Color.GRAY);
			} else {
				mForgetPasswordValidateCodeBt.setText(getString(R.string.get_verification_code));

				mForgetPasswordValidateCodeBt.setEnabled(true);
				mForgetPasswordValidateCodeBt.setClickable(true);
			}
		};
	};
	/**
	 * 检查手机号是否可用
	 */
	private boolean checkPhoneNumber(String phoneNo) {
		if (Utils.checkMobilePhoneNo(phoneNo)) {
			return true;
		} else {
			Toast.makeText(getContext(), R.string.input_correct_phone_no,
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 定时器
	 */
	Runnable postRunnable = new Runnable() {

		@Override
		public void run() {
			// Each tick lowers mTime by one and repeats a second later. Starting from 60, the
			// button counts 59 down to 0, and the tick after that, about 60 seconds in, resets
			// mTime and re-enables the button.
			if (mTime > 0) {
				mTime--;
				mForgetPasswordValidateCodeBt.setText(mTime + getString(R.string.second));
				mHandler.postDelayed(this, 1000);
			} else {
				mTime = 60;
				mForgetPasswordValidateCodeBt.setText(getString(R.string.get_verification_code));
				mForgetPasswordValidateCodeBt.setEnabled(true);
				mForgetPasswordValidateCodeBt.setClickable(true);
			}
		}
	};

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
