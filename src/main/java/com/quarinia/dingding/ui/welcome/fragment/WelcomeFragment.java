/*
 * Shows a splash layout with a bouncing status text, then on each resume sends version, app
 * config, city list and, for auto-login users, user detail requests, with this fragment as their
 * callback. Results are stored through LoginUtils and the location provider. A city list result or
 * failure, or a failed version check, calls jumpLogin, which opens the guide if it has not been
 * shown yet. Otherwise jumpLogin fades in the logo, then opens the main or login activity and
 * finishes. updaterUI is state shared by all of these: while it shows, onResume, jumpLogin and the
 * fade's end do nothing, and its cancel listener decides.
 */
package com.quarinia.dingding.ui.welcome.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.ddlib.utils.SDKUtils;
import com.quarinia.ddlib.view.JumpingBeans;
import com.quarinia.ddlib.view.UpdaterUI;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.appversion.AppConfigServer;
import com.quarinia.dingding.dao.appversion.VersionInfo;
import com.quarinia.dingding.dao.city.LocationInfo;
import com.quarinia.dingding.dao.newfound.UserDetail;
import com.quarinia.dingding.db.LocationDingDingProvider;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.net.APIRequestCounter;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.guide.GuideFragment;
import com.quarinia.dingding.util.DensityUtil;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that fires startup requests and leaves for the guide, main or login screen once
 * the city list arrives or fails or the version check fails, unless the update dialog is up.
 */
public class WelcomeFragment extends BaseFragment implements IRequestCallback {

	public static final String TAG = "WelcomeFragment";
	private View mSplashPproContaner;
	private ImageView logoIv;
	/**
	 * Bottom margin for the progress container, a tenth of the screen height with integer
	 * division: 1920 gives 192, and 1925 also gives 192.
	 */
	private int mBottom;

	/**
	 * Store that receives the city records when the city list arrives.
	 */
	private LocationDingDingProvider mLocationDingDingProvider;
	/**
	 * Update dialog; stays null until a version check reports a nonzero force_update.
	 */
	private UpdaterUI updaterUI;

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		init();
	}

	protected void init() {
		// initData must run before initViews, which reads mBottom, and findViewByIds must run
		// before it too, since initViews uses the container.
		setContentView(R.layout.layout_welcome_fragment);
		initData();
		findViewByIds();
		initViews();
		setListeners();
	}

	protected void initData() {
		DensityUtil densityUtil = new DensityUtil(getContext());
		densityUtil.getScreenHeight();
		mBottom = densityUtil.getScreenHeight()/10;
		mLocationDingDingProvider = new LocationDingDingProvider(getContext());
	}

	protected void findViewByIds() {
		mSplashPproContaner = findViewById(R.id.splash_pro_contaner);
		logoIv = (ImageView) findViewById(R.id.logoIv);
	}

	protected void initViews() {
		// The cast requires the container's parent to give margin layout params; any other kind
		// throws ClassCastException.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSplashPproContaner
				.getLayoutParams();
		layoutParams.bottomMargin = mBottom;
		// Re-lays out the container so the new bottom margin takes effect.
		mSplashPproContaner.requestLayout();
		if (SDKUtils.hasHoneycomb()) {
			TextView text = (TextView) findViewById(R.id.current_action);
			JumpingBeans.Builder jbbuilder = new JumpingBeans.Builder();
			// Makes every character of the status text jump, from index 0 to its full length.
			jbbuilder.makeTextJump(text, 0, text.getText().length());
			jbbuilder.build();
		}
	}

	protected void setListeners() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public WelcomeFragment() {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels requests still pending when the screen is left; onResume sends the whole set
		// again.
		APIRequestCounter.getInstance(getContext()).cancel();

	}

	@Override
	public void onResume() {
		super.onResume();
		// With the update dialog visible, a resume sends nothing, so a new round of results cannot
		// move on past the dialog.
		if (updaterUI == null || !updaterUI.isShowing()) {
			if (isNetworkAvailable(getContext())) {
				// 只有当网络畅通的情况下才请求服务器。
				getDataFromServers(TaskMethod.CHECK_VERSION);
				getDataFromServers(TaskMethod.GET_APP_CONFIG);
				getDataFromServers(TaskMethod.LOCATION_CITY_LIST);
				if (LoginUtils.isAutoLogin(getContext())) {
					getDataFromServers(TaskMethod.GET_USER_DETAIL);
				}
			} else {
				// After the user comes back from network settings, onResume runs again and repeats
				// this check.
				showNetSettingDialog();
			}
		}
	}

	/**
	 * 判断网络是否处于连接状态
	 *
	 * @param activity
	 * @return 是否连接网络
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		boolean isNetAble = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					Log.i(TAG, i + "===类型/状态===" + info[i].getTypeName() + " / "
							+ info[i].getState());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isNetAble = true;
						return true;
					}
				}
			}

		}
		return isNetAble;
	}

	/**
	 * Built once and reused; each later call shows a new dialog from the same builder.
	 */
	private AlertDialog.Builder netSettingBuilder = null;

	private void showNetSettingDialog() {
		if (netSettingBuilder == null) {
			netSettingBuilder = new AlertDialog.Builder(this.getContext());
			netSettingBuilder
					.setTitle(R.string.welcome_no_intent)
					.setMessage(R.string.welcome_set_intent);
			netSettingBuilder
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 转向网络设置界面
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 返回键退出程序
									getContext().onBackPressed();
								}
							});
		}
		netSettingBuilder.show();
	}

	protected void getDataFromServers(TaskMethod method) {

		Map<String, String> params = new HashMap<String, String>();
		JSONObject object = new JSONObject();
		// Only these two methods put fields in the body; every other method sends an empty JSON
		// object.
		switch (method) {
		case CHECK_VERSION:
			try {
				object.put("os", "0");
				object.put("version", Utils.getVersionName(getContext()));
				object.put("versioncode", Utils.getVersionCode(getContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case LOCATION_CITY_LIST:
			try {
				// Sends the timestamp saved by the last successful city list in onSuccess.
				object.put("timestamp", LoginUtils.getTimeStamp(getContext()));
				object.put("type", "1");
				object.put("regioncode", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
		// Results for every method arrive in onSuccess or onError on this fragment.
		method.newRequest(null, CustomerApp.getInstance(), this,
				object).execute();
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object obj) {
		// Drops late results once the activity is finishing, for example after it has already
		// moved on.
		if (getContext().isFinishing()) {
			return;
		}
		// A null result is ignored, except that a null city list moves on as a failed one does.
		if (obj == null) {
			if (method == TaskMethod.LOCATION_CITY_LIST)
				jumpLogin();
		} else {
			switch (method) {
			case GET_APP_CONFIG:
				AppConfigServer config = (AppConfigServer) obj;
				LoginUtils.saveAppConfig(getContext(), config);
				break;
			case CHECK_VERSION:
				final VersionInfo versionInfo = (VersionInfo) obj;
				// A force_update of 0 shows no dialog. 1 hides the second button and makes
				// cancelling finish the activity. Any other nonzero value keeps the button, and
				// cancelling moves on through jumpLogin.
				if (versionInfo != null && versionInfo.getForce_update() != 0) {
					updaterUI = new UpdaterUI(
							getContext(), R.layout.update_dialog);
					if (versionInfo.getForce_update() == 1) {
						updaterUI.findViewById(android.R.id.button2)
								.setVisibility(View.GONE);
					}
					updaterUI
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (versionInfo.getForce_update() == 1) {
										getContext().finish();
									} else {
										jumpLogin();
									}
								}
							});
					updaterUI.show(versionInfo);
				}
				break;
			case GET_USER_DETAIL:
				// Copies the profile into LoginUtils; gender is turned into a string by
				// concatenating it with an empty string.
				UserDetail userDetail = (UserDetail) obj;
				LoginUtils.setUserImageUrl(getContext(), userDetail.getAvatar());
				LoginUtils.setLevel(getContext(), userDetail.getLevel());
				LoginUtils.setGender(getContext(), userDetail.getGender() + "");
				LoginUtils.setNickName(getContext(), userDetail.getNickname());
				LoginUtils.setAuthstatus(getContext(),
						userDetail.getAuthstatus());
				break;
			case LOCATION_CITY_LIST:
				LocationInfo locationInfo = (LocationInfo) obj;
				// The timestamp is saved so the next city list request sends it.
				LoginUtils.setTimeStamp(getContext(),
						locationInfo.getTimestamp());
				mLocationDingDingProvider.addRecords(locationInfo.getList());
				// In the normal path, this arrival is what ends the splash.
				jumpLogin();
				break;
			default:
				break;
			}
		}
	}

	protected void jumpLogin() {
		// While the update dialog is up, its outcome decides what happens next.
		if (updaterUI != null && updaterUI.isShowing())
			return;
		// If the guide has not been shown, it replaces this fragment with this fragment as its
		// target, request code 1; otherwise the logo fade starts.
		if (Config.isGuideShow(getContext()) == false) {
			GuideFragment guideUI = new GuideFragment();
			guideUI.setTargetFragment(WelcomeFragment.this, 1);
			FragmentTransform.replaceFragments(getContext()
					.getmFragmentManager(), guideUI, "guide", true);

		} else {
			doStart();
		}
	}

	public void doStart() {
		// Fades the logo from transparent to opaque after a 200 ms delay over 500 ms, so it ends
		// about 700 ms after the call.
		AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
		a.setStartOffset(200);
		a.setDuration(500);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// An update dialog shown while the logo faded in decides what happens next.
				if (updaterUI != null && updaterUI.isShowing())
					return;
				Bundle bundle = new Bundle();
				// Auto-login users go to the main activity and others to login, both with an empty
				// bundle.
				if (LoginUtils.isAutoLogin(getContext())) {
					JumpCenter.jump2MainActivity(getContext(), false,
							bundle);
				} else {
					JumpCenter.jump2LoginActivity(getContext(), false,
							bundle);
				}
				// Finishing removes the splash, so going back does not return to it.
				getContext().finish();
			}
		});
		logoIv.startAnimation(a);
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Only the two methods that move the flow on are handled here; all others return false.
		boolean isHandler = false;
		// A failed version check or city list moves on; true is returned for the version check
		// alone.
		switch (method) {
		case LOCATION_CITY_LIST:
			jumpLogin();
			break;
		case CHECK_VERSION:
			jumpLogin();
			isHandler = true;
			break;
		default:
			break;
		}
		return isHandler;
	}
}
