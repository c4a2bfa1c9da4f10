/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no location service here: the
 * device's position is a setting, read from system properties at each fix (defaults in
 * brackets): dingding.lat [39.915], dingding.lng [116.404], dingding.province [北京市],
 * dingding.city [北京市], dingding.citycode [131], dingding.addr [北京市东城区]. Fixes reach the
 * registered listeners on the main thread: one for each requestLocation(), and one every scan span
 * while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mFix = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			if (mStarted) {
				deliver();
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			if (mOption.scanSpan >= 1000) {
				mHandler.postDelayed(mScan, mOption.scanSpan);
			}
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mFix);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * @return 0 when a fix is on its way, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(mFix);
		return 0;
	}

	private void deliver() {
		BDLocation location = new BDLocation();
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = Double.parseDouble(System.getProperty("dingding.lat", "39.915"));
		location.longitude = Double.parseDouble(System.getProperty("dingding.lng", "116.404"));
		if (mOption.needAddress) {
			location.province = System.getProperty("dingding.province", "北京市");
			location.city = System.getProperty("dingding.city", "北京市");
			location.cityCode = System.getProperty("dingding.citycode", "131");
			location.addrStr = System.getProperty("dingding.addr", "北京市东城区");
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
