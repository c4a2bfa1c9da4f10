/*
 * Runs the phone-verification step of a help-key flow. The user enters a mobile number and taps to
 * send an SMS code, which disables the button for a countdown and registers a receiver that can
 * auto-fill the code. Tapping Next checks the code locally, then sends it for server verification.
 * On success, the phone and code are stored through LoginUtils and HelpKeySecondFragment is shown
 * with this fragment as its target. mTime, mHandler and postRunnable hold the shared countdown
 * state.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.receiver.SMSCodeBroadcast;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.SoundManager;
import com.quarinia.dingding.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpKeyFragment extends BaseFragment implements IRequestCallback,
		View.OnClickListener {

	private static final String TAG = "HelpKeyFragment";

	private EditText mHelpKeyMobileNumberEt;
	private EditText mHelpKeyValidateCodeEt;
	private Button mHelpKeyValidateCodeBt;
	private Button mHelpKeyNextBt;

	private String mVerifyCode;

	/**
	 * Seconds left before the send-code button is enabled again; reset to 60 once the countdown
	 * reaches zero.
	 */
	private int mTime = 60;

	private SMSCodeBroadcast mSMSCodeBroadcast;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		// autoFill unregisters before filling, so each registration fills at most one code. The
		// receiver is registered only in doGetValidateCode, after findViewByIds has assigned the
		// edit text it writes to.
		mSMSCodeBroadcast = new SMSCodeBroadcast(getContext(),
				new SMSCodeBroadcast.AfterReceive() {

					@Override
					public void autoFill(String code) {
						releaseSMSBroadcastReceiver();
						mHelpKeyValidateCodeEt.setText(code);
					}
				});
		// The layout must be set before findViewByIds, and the views must be found before
		// setListeners attaches listeners to them.
		setContentView(R.layout.layout_set_helpkey_fragment);
		initData();
		findViewByIds();
		setListeners();
	}

	protected void findViewByIds() {
		mHelpKeyMobileNumberEt = (EditText) findViewById(R.id.help_key_mobile_number_et);
		mHelpKeyValidateCodeEt = (EditText) findViewById(R.id.help_key_validate_code_et);
		mHelpKeyValidateCodeBt = (Button) findViewById(R.id.help_key_validate_code_bt);
		mHelpKeyNextBt = (Button) findViewById(R.id.help_key_next_bt);
	}

	protected void initData() {
		setTitle(R.string.newfound_help_key);
		setLeft("");
	}

	protected void setListeners() {
		mHelpKeyValidateCodeBt.setOnClickListener(this);
		mHelpKeyNextBt.setOnClickListener(this);
	}

	protected void setSMSBroadcastReceiver() {
		mSMSCodeBroadcast.register();
	}

	protected void releaseSMSBroadcastReceiver() {
		mSMSCodeBroadcast.unregister();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Once paused, no code is auto-filled until the user requests a new code, which registers
		// the receiver again.
		releaseSMSBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SoundManager.release();
		// Stops a running countdown so it no longer posts updates to the button after destroy.
		mHandler.removeCallbacks(postRunnable);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_key_validate_code_bt:
			doGetValidateCode(getPhone());
			break;
		case R.id.help_key_next_bt:
			mVerifyCode = mHelpKeyValidateCodeEt.getText().toString();
			if (checkCode(mVerifyCode)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("mobile", getPhone());
					// The same value is sent with SEND_VERIFICATION in doGetValidateCode.
					jsonObject.put("requesttype", "1");
					jsonObject.put("verifycode", mVerifyCode);
					TaskMethod.CHECK_VERIFICATION.newRequest(null, getContext(),
							this, jsonObject).execute();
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
		return mHelpKeyMobileNumberEt.getText().toString();
	}

	/**
	 * Accepts only a non-empty code of exactly six characters, without checking which characters
	 * they are. For example, "12345" shows the error toast and returns false, while an empty field
	 * shows the hint toast instead.
	 */
	private boolean checkCode(String code) {
		boolean result = false;
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getContext(), R.string.verification_code_hint,
					Toast.LENGTH_SHORT).show();
		} else if (code.length() != 6) {
			Toast.makeText(getContext(), R.string.verification_code_error,
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	private void doGetValidateCode(String mNumber) {
		if (checkPhoneNumber(mNumber)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", mNumber);
				jsonObject.put("requesttype", "1");
				TaskMethod.SEND_VERIFICATION.newRequest(null, getContext(),
						this, jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The button is disabled without waiting for the send result, so the countdown runs
			// even if the request fails; onError only shows a toast.
			mHelpKeyValidateCodeBt.setEnabled(false);
			mHelpKeyValidateCodeBt.setClickable(false);
			mHandler.postDelayed(postRunnable, 1000);
			setSMSBroadcastReceiver();
		}
	}

	private boolean checkPhoneNumber(String num) {
		boolean result = false;
		if (Utils.checkMobilePhoneNo(num)) {
			result = true;
		} else {
			Toast.makeText(getContext(), R.string.input_correct_phone_no,
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	Handler mHandler = new Handler();
	Runnable postRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements and shows the new value, so from 60 the button reads 59 down to
			// 0 over 60 ticks. The next tick, about 61 seconds after the tap, finds 0, restores
			// the label and enables the button.
			if (mTime > 0) {
				mTime--;
				mHelpKeyValidateCodeBt.setText(new StringBuilder().append(mTime)
						.append("秒").toString());
				mHandler.postDelayed(this, 1000);
			} else {
				mTime = 60;
				mHelpKeyValidateCodeBt
						.setText(getString(R.string.get_verification_code));
				mHelpKeyValidateCodeBt.setEnabled(true);
				mHelpKeyValidateCodeBt.setClickable(true);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 83 is the request code this fragment gives HelpKeySecondFragment in onSuccess.
			case 83:
				// Passes the OK result on to the fragment that targeted this one, using that
				// fragment's request code, and then removes this fragment from the back stack.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, null);
				getFragmentManager().popBackStack();

				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// A null result is ignored, so no toast or navigation follows.
		if (result == null) {
			return;
		}
		switch (method) {
		case CHECK_VERIFICATION:
			Toast.makeText(getContext(), "校验验证码成功！", Toast.LENGTH_SHORT).show();
			// 记录手机号码和验证码
			mVerifyCode = mHelpKeyValidateCodeEt.getText().toString();
			// 向下一个Fragment传递数据
			HelpKeySecondFragment mHelpKeySecondFragment = new HelpKeySecondFragment();
			mHelpKeySecondFragment.setTargetFragment(this, 83);
			// The phone number is read from the field again here rather than captured when the
			// request was sent.
			mHelpKeySecondFragment.setmPhoneNumber(mHelpKeyMobileNumberEt
					.getText().toString());
			mHelpKeySecondFragment.setmVerifyCode(mVerifyCode);
			LoginUtils.setPhoneNumber(getContext(), mHelpKeyMobileNumberEt
					.getText().toString());
			LoginUtils.setHelpKeyMsgCode(getContext(), mVerifyCode);
			FragmentTransform.showFragments(getContext().getmFragmentManager(),
					mHelpKeySecondFragment, NewFoundActivity.FRAGMENT_NEWFOUND_HELP_KEY_SECOND,
					true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Every failure for either request shows the message it carries, and the countdown is not
		// cancelled.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

}
