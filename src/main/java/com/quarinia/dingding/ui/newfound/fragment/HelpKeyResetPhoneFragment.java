/*
 * Lets the user enter a new mobile number, request an SMS verification code for it, and confirm
 * that code before handing both back to the fragment that opened this screen. The code button
 * checks the number, sends a SEND_VERIFICATION request, starts a countdown on the button through
 * mHandler and postRunnable, and registers an SMS receiver that can fill in the code. The finish
 * button checks the code's length and sends CHECK_VERIFICATION. On success, onSuccess returns the
 * number and code to the target fragment and pops the back stack. The receiver is released on
 * pause or after an autofill, and the countdown callback is removed on destroy.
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
import com.quarinia.dingding.util.SoundManager;
import com.quarinia.dingding.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpKeyResetPhoneFragment extends BaseFragment implements IRequestCallback, View.OnClickListener {
	private static final String TAG = "HelpKeyResetPhoneFragment";
	private EditText mHelpKeyResetMobileNumberEt;
	private EditText mHelpKeyResetValidateCodeEt;
	private Button mHelpKeyResetValidateCodeBt;
	private Button mHelpKeyResetFinishBt;
	private SMSCodeBroadcast mSMSCodeBroadcast;
	private String mVerifyCode;
	/**
	 * Countdown in seconds, shared across postRunnable's ticks and reset to 60 only when it
	 * reaches zero.
	 */
	private int mTime = 60;
	Handler mHandler = new Handler();

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		// The callback unregisters the receiver before filling the field, so a later SMS is not
		// picked up until another code request registers it again.
		mSMSCodeBroadcast = new SMSCodeBroadcast(getContext(), new SMSCodeBroadcast.AfterReceive() {
			@Override
			public void autoFill(String code) {
				releaseSMSBroadcastReceiver();
				mHelpKeyResetValidateCodeEt.setText(code);
			}
		});
		setContentView(R.layout.layout_helpkey_reset_phone_fragment);
		initData();
		// Views must be found before setListeners runs, or the buttons would still be null.
		findViewByIds();
		setListeners();
	}

	protected void findViewByIds() {
		mHelpKeyResetMobileNumberEt = (EditText) findViewById(R.id.help_key_reset_phone_mobile_et);
		mHelpKeyResetValidateCodeEt = (EditText) findViewById(R.id.help_key_reset_phone_validate_code_et);
		mHelpKeyResetValidateCodeBt = (Button) findViewById(R.id.help_key_reset_phone_validate_code_bt);
		mHelpKeyResetFinishBt = (Button) findViewById(R.id.help_key_reset_phone_finish_bt);
	}

	protected void initData() {
		setTitle(R.string.reset_new_phone_title);
		setLeft("");
	}

	protected void setListeners() {
		mHelpKeyResetValidateCodeBt.setOnClickListener(this);
		mHelpKeyResetFinishBt.setOnClickListener(this);
	}

	protected void setSMSBroadcastReceiver() {
		mSMSCodeBroadcast.register();
	}

	protected void releaseSMSBroadcastReceiver() {
		mSMSCodeBroadcast.unregister();
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseSMSBroadcastReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		SoundManager.release();
		// Removing the pending tick stops the countdown from touching the button after the
		// fragment is destroyed.
		mHandler.removeCallbacks(postRunnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_key_reset_phone_validate_code_bt:
			doGetValidateCode(getPhone());
			break;
		case R.id.help_key_reset_phone_finish_bt:
			mVerifyCode = mHelpKeyResetValidateCodeEt.getText().toString();
			if (checkCode(mVerifyCode)) {
				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("mobile", getPhone());
					// Sends the same requesttype value as the code request in doGetValidateCode.
					jsonObject.put("requesttype", "1");
					jsonObject.put("verifycode", mVerifyCode);
					TaskMethod.CHECK_VERIFICATION.newRequest(null,
							getContext(), this, jsonObject).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	private String getPhone() {
		return mHelpKeyResetMobileNumberEt.getText().toString();
	}

	private boolean checkCode(String code) {
		boolean success = false;

		// An empty code gets the hint toast, and "12345" gets the error toast. Any six characters
		// pass, digits or not.
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(getContext(), R.string.verification_code_hint,
					Toast.LENGTH_SHORT).show();
		} else if (code.length() != 6) {
			Toast.makeText(getContext(), R.string.verification_code_error,
					Toast.LENGTH_SHORT).show();
		} else {
			success = true;
		}

		return success;
	}

	private void doGetValidateCode(String mNumber) {
		if (checkPhoneNumber(mNumber)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", mNumber);
				jsonObject.put("requesttype", "1");
				TaskMethod.SEND_VERIFICATION.newRequest(null,
						getContext(), this, jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The button stays disabled until the countdown ends, whatever the request's outcome,
			// because onError does not re-enable it.
			mHelpKeyResetValidateCodeBt.setEnabled(false);
			mHelpKeyResetValidateCodeBt.setClickable(false);
			// The first tick runs after one second and turns 60 into 59. At the tick that reaches
			// 0 another run is posted, and that run resets the button, so it comes back after
			// about 61 seconds.
			mHandler.postDelayed(postRunnable, 1000);
			setSMSBroadcastReceiver();
		}
	}

	Runnable postRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTime > 0) {
				mTime--;
				mHelpKeyResetValidateCodeBt.setText(mTime + getString(R.string.second));
				mHandler.postDelayed(this, 1000);
			} else {
				mTime = 60;
				mHelpKeyResetValidateCodeBt.setText(getString(R.string.get_verification_code));
				mHelpKeyResetValidateCodeBt.setEnabled(true);
				mHelpKeyResetValidateCodeBt.setClickable(true);
			}
		}
	};

	private boolean checkPhoneNumber(String num) {
		boolean right = false;

		if (Utils.checkMobilePhoneNo(num)) {
			right = true;
		} else {
			Toast.makeText(getContext(), R.string.input_correct_phone_no,
					Toast.LENGTH_SHORT).show();
		}

		return right;
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// Null results are ignored. A successful SEND_VERIFICATION falls to default and changes
		// nothing here.
		if (result != null) {
			switch (method) {
			case CHECK_VERIFICATION:
				Intent intent = new Intent();
				// The number is read from the field again at response time, so an edit made while
				// waiting is what gets returned.
				intent.putExtra("phoneNumber", getPhone());
				intent.putExtra("mVerifyCode", mVerifyCode);
				// The caller must have set a target fragment, because its onActivityResult is
				// called directly with these two extras.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, intent);
				getFragmentManager().popBackStack();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, final String errorMessage) {
		// Shows the server's message for either request and leaves the button and countdown state
		// unchanged.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		
		return true;
	}
}
