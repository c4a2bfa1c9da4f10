/*
 * Holds process-wide UI state: a static self reference, the shared image loader and its two
 * display option sets, a list of open activities, the current top activity, a tab index and a
 * lazily fetched notification manager. onCreate sets the self reference first, because the loader
 * configuration is built from getInstance(). It then loads Config, builds the option sets,
 * registers a receiver for six message and update actions guarded by a permission, and starts the
 * location server. Login events go out as in-process local broadcasts.
 */
package com.quarinia.dingding.ui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.quarinia.ddlib.utils.CommonLog;
import com.quarinia.dingding.R;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.service.LocationServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * @description app运行上下文
 */
public class CustomerApp extends Application {
	private static final String TAG = "CustomerApplication";
	/**
	 * Assigned in onCreate, so getInstance() returns null before the application has been created.
	 */
	private static CustomerApp application;

	public static int EXIT_TIMEOUT = 2500;
	/**
	 * Built by initImageLoader during onCreate and null until then. Adapters pass options when
	 * they want the loading and failure placeholders.
	 */
	public static DisplayImageOptions options;
	/**
	 * Same memory and disk caching as options, but with no placeholder drawables.
	 */
	public static DisplayImageOptions photooptions;
	public static ImageLoader mImageLoader;
	/**
	 * 存放activity列表
	 */
	private List<Activity> mListActivity = new ArrayList<Activity>();

	/**
	 * @Title: Add
	 * @Description: 添加一个Activity
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps the list free of duplicates. An Activity that is added twice is
		// stored once.
		if (!mListActivity.contains(activity)) {
			mListActivity.add(activity);
		}
	}

	/**
	 * @Title: remove
	 * @Description: 移除一个Activity
	 */
	public void removeActivity(Activity activity) {
		if (mListActivity.contains(activity)) {
			mListActivity.remove(activity);
		}
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change the application's own
	 * record.
	 */
	public List<Activity> getActivityList() {
		return mListActivity;
	}

	private NotificationManager mNotificationManager;

	public NotificationManager getNotificationManager() {
		if (null == mNotificationManager) {
			// Fetched on first call and cached, so later calls reuse the same manager.
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	public static CustomerApp getInstance() {
		return application;
	}

	public void onLoginSuccess() {
		Intent intent = new Intent();
		intent.setAction("com.login.success");
		// LocalBroadcastManager delivers only to receivers registered in this process for
		// "com.login.success".
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void onLoginOut() {
		Intent intent = new Intent();
		intent.setAction("com.login.out");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Sends the same "com.login.out" action as onLoginOut, only without the flag. Receivers that
	 * match on the action alone handle both the same way.
	 */
	public void onLoginError() {
		Intent intent = new Intent();
		intent.setAction("com.login.out");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private BaseFragmentActivity mTopActivity;

	public void setTop(BaseFragmentActivity topActivity) {
		mTopActivity = topActivity;
	}

	public BaseFragmentActivity getTop() {
		return mTopActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the ImageLoader init below, which passes getInstance() as the context
		// for the default configuration.
		application = this;
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration
				.createDefault(getInstance()));
		// 打开日志输出
		CommonLog.turnOn();

		// 初始化配置文件
		Config.load(this);

		// Cached here for vibrate(), which relies on onCreate having run first.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		initImageLoader();
		// 注册接收change的广播
		ACreceiver = new AppChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat.newmessage");
		filter.addAction("group.newmessage");
		filter.addAction("system.newmessage");
		filter.addAction("update_system");
		filter.addAction("update_friend");
		filter.addAction("update_group");
		// Passing a permission means only senders that hold HttpConstants.MESSAGE_PERMISSION can
		// deliver these six actions.
		registerReceiver(ACreceiver, filter, HttpConstants.MESSAGE_PERMISSION, null);

		LocationServer.getInstance().start();
	}

	/**
	 * Static, so it overwrites the shared option fields every time it runs. RGB_565 stores 2 bytes
	 * per pixel instead of the 4 bytes used by ARGB_8888, halving bitmap memory.
	 */
	protected static void initImageLoader() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.chat_img_default_icon)
				.showImageOnFail(R.drawable.chat_img_default_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		photooptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public void notifyMsg(final Chat chat, final Message message) {
		message.getBody();
	}

	private Vibrator vibrator;

	public void vibrate() {
		// Vibrates for 200 milliseconds.
		vibrator.vibrate(200);
	}

	private class AppChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	}

	// 标示当前tab标签位置
	private int mnTabIndex;

	public int getTabIndex() {
		return mnTabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.mnTabIndex = tabIndex;
	}

	private AppChangedReceiver ACreceiver;
}
