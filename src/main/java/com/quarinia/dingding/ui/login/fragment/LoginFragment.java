/*
 * Runs the login screen: it pre-fills the username and avatar from stored settings, checks the
 * typed input, and sends a LOGIN request with this fragment as the callback. A successful login
 * saves the token and user id, then starts a GET_HELP_CONF request. Whether that request succeeds
 * or fails, the app moves on to the user info screen and closes the host activity. The register
 * and forgot-password links open child fragments that target this one with request codes 5 and 6,
 * and an OK result from either also leads to user info. doLogin stores the typed username in
 * userNameStr, and onSuccess reads it back later.
 */
package com.quarinia.dingding.ui.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.login.LoginInfo;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, IRequestCallback, View.OnKeyListener {

	private static final String TAG = "LoginFragment";
	private EditText medtUserName;
	private EditText medtPassword;
	private TextView mRegistTv;
	private TextView mBtnForgetPassword;
	private Button mbtnLogin;
	private ImageFileCache fileCache;
	private ImageMemoryCache memoryCache;
	private ImageView loginiv;
	/**
	 * Both are filled by doLogin just before the request is sent, so onSuccess sees the values
	 * that were actually submitted.
	 */
	private String passwordStr;
	private String userNameStr;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		init();
	}

	protected void initTitle() {
		setTitle(R.string.login);
		getLeftButton().setVisibility(View.GONE);
	}

	/**
	 * The order matters: the layout must be set before views are looked up, the caches must exist
	 * before initView loads the avatar, and initView and setListeners need the views that
	 * findViewByIds fills in.
	 */
	private void init() {
		setContentView(R.layout.layout_login_fragment);
		initTitle();
		memoryCache = new ImageMemoryCache(getContext());
		fileCache = new ImageFileCache();
		findViewByIds();
		initView();
		setListeners();
	}

	protected void initView() {
		mRegistTv.setText(getContext().getString(R.string.regist));
		mBtnForgetPassword.setText(getContext().getString(R.string.forget_password));
		// With auto-login on and a non-empty stored user name, the field shows the stored
		// nickname; otherwise it shows the last username saved by Config.
		if (LoginUtils.isAutoLogin(getContext()) && !"".equals(LoginUtils.getUserName(getContext()))) {
			medtUserName.setText(LoginUtils.getNickName(getContext()));
		} else {
			medtUserName.setText(Config.getUsername(getContext()));
		}
		// If no avatar path is stored, the gender value picks a drawable: "1" gives boy, "2" gives
		// girl, anything else gives default_avatar.
		if (Config.getUserAvatar(getContext()).equals("")) {
			if (Config.getUserGender(getContext()).equals("1")) {
				loginiv.setImageResource(R.drawable.boy);
			} else if (Config.getUserGender(getContext()).equals("2")) {
				loginiv.setImageResource(R.drawable.girl);
			} else {
				loginiv.setImageResource(R.drawable.default_avatar);
			}
		} else {
			// The avatar URL is the file server prefix plus the stored path. Utils.getBitmap tries
			// the memory and file caches first, and only on null is the URL handed to ImageLoader
			// to fetch and display.
			Bitmap b = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(getContext()) + Config.getUserAvatar(getContext()));
			if (b != null) {
				loginiv.setImageBitmap(b);
			} else {
				ImageLoader.getInstance().displayImage(LoginUtils.getFileserver(getContext()) + Config.getUserAvatar(getContext()), loginiv,DisplayImageOptions.createSimple());
			}
		}
	   medtUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the username resets the avatar to the default image. Typing a name
				// again does not bring the old avatar back.
				if(s.length() == 0){
					loginiv.setImageResource(R.drawable.default_avatar);
				}				
			}
		});

	}

	protected void findViewByIds() {
		medtUserName = (EditText) findViewById(R.id.login_mobile_number_et);
		medtPassword = (EditText) findViewById(R.id.login_password_et);
		mRegistTv = (TextView) findViewById(R.id.regist_tv);
		mBtnForgetPassword = (TextView) findViewById(R.id.login_forgetPassword_tv);
		mbtnLogin = (Button) findViewById(R.id.login_bt);
		loginiv = (ImageView) findViewById(R.id.login_flag_iv);
	}

	protected void setListeners() {
		mRegistTv.setOnClickListener(this);
		mBtnForgetPassword.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);
		medtPassword.setOnKeyListener(this);
	}

	/**
	 * is_edit is set to true for the user info screen, and the activity returned by getContext()
	 * is finished.
	 */
	protected void forwardUserInfoActiviy() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_edit", true);
		JumpCenter.jump2UserInfoActivity(getContext(), false, bundle);
		getContext().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object data) {
		switch (method) {
		case LOGIN:
			// A LOGIN result with null data does nothing: no toast and no help-config request.
			if (data != null) {
				LoginInfo loginInfo = (LoginInfo) data;
				Toast.makeText(getContext(), "登录成功！", Toast.LENGTH_SHORT).show();
				// Saves the username captured in doLogin, not the field's current text, which may
				// have changed while the request was running.
				Config.setUsername(getContext(), userNameStr);
				saveLoginInfo(loginInfo);
				// 获取帮助配置
				TaskMethod.GET_HELP_CONF.newRequest(null, getContext(), this, null).execute();
			}
			break;
		case GET_HELP_CONF:
			// Both branches forward to user info; they differ only in the help flag, which is true
			// when any data came back.
			if (data == null) {
				Config.setHelpKey(getContext(), false);
				forwardUserInfoActiviy();
			} else {
				Config.setHelpKey(getContext(), true);
				forwardUserInfoActiviy();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// The error message is shown for every method, so a failed LOGIN leaves the user on this
		// screen with only the toast.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		// The login itself went through, so a failed help config still moves on to user info.
		if (method == TaskMethod.GET_HELP_CONF)
			forwardUserInfoActiviy();
		return true;
	}

	/**
	 * Checks run in order (empty username, empty password, then Utils.checkPassword), and only the
	 * first failure shows a toast. For example, with both fields empty, only user_name_empty
	 * appears. Returns true only when all three checks pass.
	 */
	public boolean checkInput(String strUserName, String strPassword) {
		boolean bResult = false;
		if (TextUtils.isEmpty(strUserName)) {
			Toast.makeText(getContext(), R.string.user_name_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(strPassword)) {
			Toast.makeText(getContext(), R.string.password_empty, Toast.LENGTH_SHORT).show();
		} else if (!Utils.checkPassword(strPassword)) {
			Toast.makeText(getContext(), R.string.password_error, Toast.LENGTH_SHORT).show();
		} else {
			bResult = true;
		}
		return bResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored. Because of the default label, any request
		// code with RESULT_OK forwards to user info, not just 5 and 6.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 5:
			case 6:
			default:
				forwardUserInfoActiviy();
				break;
			}
		}
	}

	private void saveLoginInfo(LoginInfo loginInfo) {
		LoginUtils.setUserToken(getContext(), loginInfo.getToken());
		LoginUtils.setUserId(getContext(), loginInfo.getUserid());
		// Turning auto-login on makes initView show the nickname in the username field the next
		// time this screen opens.
		LoginUtils.setAutoLogin(true, getContext());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.regist_tv:
			Fragment regist = new RegistFragment();
			// Request code 5 routes this fragment's result back to onActivityResult here; code 6
			// does the same for forgot-password.
			regist.setTargetFragment(this, 5);
			FragmentTransform.showFragments(getFragmentManager(), regist, LoginActivity.FRAGMENT_REGIST, true);
			break;

		case R.id.login_forgetPassword_tv:
			Fragment forgetPasswordFragment = new ForgetPasswordFragment();
			forgetPasswordFragment.setTargetFragment(this, 6);
			FragmentTransform.showFragments(getFragmentManager(), forgetPasswordFragment, LoginActivity.FRAGMENT_FORGET_PASSWORD, true);
			break;
		case R.id.login_bt:
			doLogin();
			break;
		}
	}

	/**
	 * Reads both fields, validates them, puts username and password into a JSON body, and runs
	 * LOGIN with this fragment as the callback. If building the JSON throws, the trace is printed
	 * and no request is sent.
	 */
	protected void doLogin() {
		userNameStr = medtUserName.getText().toString();
		passwordStr = medtPassword.getText().toString();

		if (checkInput(userNameStr, passwordStr)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", userNameStr);
			params.put("password", passwordStr);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", userNameStr);
				jsonObject.put("password", passwordStr);
				TaskMethod.LOGIN.newRequest(null, getContext(), this, jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	
		// Only the key-up of ENTER triggers a login, so one press does not fire twice. Returning
		// false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			doLogin();
	
		}
		return false;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
