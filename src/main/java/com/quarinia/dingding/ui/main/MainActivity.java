/*
 * Hosts a single MainFragment and keeps the user's chat session and reported location current. On
 * each resume it checks the shared XMPP connection and, if it is down, runs connect2xmpp. That
 * method logs in on a background thread and reports back to a main-thread Handler, which starts
 * the service on success. It also starts a second thread that polls the connection every three
 * seconds. Each resume also posts the current longitude and latitude through the UPDATE_PLACE
 * request.
 */
package com.quarinia.dingding.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.main.fragment.MainFragment;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.LoginUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 * 
 * */
public class MainActivity extends BaseFragmentActivity {

	public static final String TAG = "MainActivity";

	private MainFragment mMainFragment;

	public static final String FRAGMENT_MAIN = "main_fragment";

	public static final String FRAGMENT_MAIN_MSG_RECEIVER = "main_fragment_receiver";

	public static final String FRAGMENT_MAIN_HELP_MSG = "main_fragment_help_msg";

	public static final String FRAGMENT_MAIN_KEYWORD_MATCH = "main_fragment_send_match";

	public static final String FRAGMENT_MAIN_SEND_MATCH = "main_fragment_send_match";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);

		showFragment();
	}

	/**
	 * Each call replaces mMainFragment with a fresh instance; showMark relies on this having run,
	 * which onCreate guarantees.
	 */
	public void showFragment() {
		mMainFragment = new MainFragment();
		FragmentTransform.showFragments(mFragmentManager, mMainFragment,
				FRAGMENT_MAIN, true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		XMPPConnection connection = XmppConnectionManager.getInstance(this)
				.getConnection();
		// A connected session is left as it is; only a disconnected one triggers the full relogin
		// below.
		if (!connection.isConnected()) {
			connect2xmpp();
		}

		try {
			JSONObject param = new JSONObject();
			// JSONObject.put rejects NaN or infinite doubles with JSONException, so an unusable
			// location skips the update instead of sending it.
			double longitude = LocationServer.getInstance().getLontitude();
			double latitude = LocationServer.getInstance().getLatitude();
			param.put("longitude", longitude);
			param.put("latitude", latitude);
			TaskMethod.UPDATE_PLACE.newRequest(null, this, null, param)
					.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location source that onResume reads from.
		LocationServer.getInstance().stop();
	}

	private void connect2xmpp() {
		// Created on the calling main thread, so handleMessage, and with it startService, runs
		// there even though the login runs on a worker thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					startService();
					break;
				case 2:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					break;
				default:
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// msg.what stays 0 unless set below, so a non-XMPP exception reaches only the
				// default case and is dropped silently.
				Message msg = new Message();
				try {

					String password = LoginUtils.getUserToken(MainActivity.this);
					String account = LoginUtils.getUserId(MainActivity.this);
					XMPPConnection connection = XmppConnectionManager
							.getInstance(MainActivity.this).getConnection();
					// Dropping any half-open session first lets connect and login start from a
					// known state on the shared connection.
					connection.disconnect();

					connection.connect();
					// The stored user id is the account and the stored token is the password, with
					// resource "app".
					connection.login(account, password, "app");

					Presence presence = new Presence(Presence.Type.available);
					presence.setMode(Presence.Mode.chat);
					connection.sendPacket(presence);

					msg.what = 1;
				} catch (Exception e) {
					if (e instanceof XMPPException) {
						e.printStackTrace();
						XMPPException xe = (XMPPException) e;
						final XMPPError error = xe.getXMPPError();
						int errorCode = 0;
						if (error != null) {
							errorCode = error.getCode();
						}
						// what carries the XMPP error code, or 0 when the exception has none, so
						// the handler's case 2 fires only for an error whose code is 2.
						msg.what = errorCode;
						msg.obj = e;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();

		// Ends once this activity is destroyed, so it does not hold it.
		new Thread() {
			public void run() {
				// Touches the shared connection every 3000 ms until the activity is destroyed; an
				// interrupt only logs and the loop continues.
				while (!isDestroyed()) {
					try {
						XmppConnectionManager.getInstance(MainActivity.this)
								.getConnection();
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Wired to a tapped view that must be a TextView; text "abc" is passed on to the fragment as
	 * "abc/".
	 */
	public void showMark(View v) {
		TextView tv = (TextView) v;
		String s = tv.getText().toString();
		mMainFragment.showMark(s + "/");
	}
}
