/*
 * Wraps the Baidu location client as a shared singleton that caches the latest fix and passes it
 * on. start builds and starts the client with a 30-second scan span, and the client then calls
 * onReceiveLocation for each fix. Each accepted fix replaces mLocation, notifies every registered
 * listener, and uploads the coordinates through the UPDATE_PLACE request. The getters read the
 * cached fix and return fixed defaults until one arrives, so callers must cope with -1
 * coordinates. stop releases the client so that a later start builds a new one.
 */
package com.quarinia.dingding.service;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.CustomerApp;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类负责获取百度经纬度坐标
 * 
 * @ClassName: LocationServer
 * 
 */
public class LocationServer implements BDLocationListener {

	/**
	 * 位置变化监听接口
	 * 
	 * @ClassName: OnLocationChangeListener
	 * 
	 */
	public interface OnLocationChangeListener {
		public void onCityChanged(String CityName, String province,
				String CityNum);

		public void onLocationChanged();
	}

	private String TAG = getClass().getSimpleName();

	private static LocationServer mLocationServer;

	private LocationClient mLocationClient = null;

	private BDLocation mLocation;

	private LocationServer() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * callers share one cached fix and one listener list.
	 */
	public static LocationServer getInstance() {
		if (mLocationServer == null) {
			mLocationServer = new LocationServer();
		}
		return mLocationServer;
	}

	/**
	 * A Vector allows duplicates, so a listener registered twice is notified twice, and one
	 * unregistListener call removes only one copy.
	 */
	private Vector<OnLocationChangeListener> mLocationChangeListeners = new Vector<OnLocationChangeListener>();

	public void registListener(OnLocationChangeListener listener) {
		mLocationChangeListeners.add(listener);
	}

	public void unregistListener(OnLocationChangeListener listener) {
		mLocationChangeListeners.remove(listener);
	}

	public void start() {
		// The null check makes repeated start calls do nothing until stop clears the client.
		if (mLocationClient == null) {
			// 声明LocationClient类
			mLocationClient = new LocationClient(CustomerApp.getInstance());
			mLocationClient.registerLocationListener(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Asks for a fix every 30000 ms, so onReceiveLocation, and with it the upload in
			// updatePlace, runs about every 30 seconds while the client is started.
			option.setScanSpan(30000);
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			// Asks for a fix right away rather than waiting for the first scan interval.
			mLocationClient.requestLocation();
		}
	}

	public void stop() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			// Nulling the client lets the next start build and register a fresh one.
			mLocationClient = null;
		}
	}

	public void requestLocation() {
		// If start has not run, the client is null and the resulting exception is swallowed, so
		// the call does nothing.
		try {
			mLocationClient.requestLocation();
		} catch (Exception e) {
		}

	}

	private void notifyCityChanged(String CityName, String province,
			String CityNum) {
		for (OnLocationChangeListener listener : mLocationChangeListeners) {
			listener.onCityChanged(CityName, province, CityNum);
		}
	}

	private void notifyGpsChanged() {
		for (OnLocationChangeListener listener : mLocationChangeListeners) {
			listener.onLocationChanged();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		if (location != null) {
			// Only these four result types update the cache; any other result type is ignored and
			// the previous fix stays.
			switch (location.getLocType()) {
			case BDLocation.TypeGpsLocation:// GPS定位结果
			case BDLocation.TypeCacheLocation:// 缓存定位结果
			case BDLocation.TypeOffLineLocation:// 离线定位结果
			case BDLocation.TypeNetWorkLocation: // 网络定位结果
				mLocation = location;
				String NewCity = getCity(location.getCity());
				String province = getCity(location.getProvince());
				// Listeners are told about a city only when both city and province are non-empty
				// after the suffix is trimmed.
				if (!TextUtils.isEmpty(NewCity) && !TextUtils.isEmpty(province)) {
					notifyCityChanged(NewCity, province, location.getCityCode());
				}
				// The location callback and the upload run for every accepted fix, even when the
				// city notification was skipped.
				notifyGpsChanged();
				updatePlace();
				break;
			}
		}

	}

	public void onReceivePoi(BDLocation location) {

	}

	/**
	 * 获取当前定位到的城市
	 * 
	 * @return
	 */
	public String getCityName() {
		// Before the first accepted fix this returns a fixed default name instead of null;
		// getProvince and getAddress use the same default.
		return mLocation == null ? "北京" : getCity(mLocation.getCity());
	}

	/**
	 * 获取当前定位的省份
	 * 
	 * @return
	 */
	public String getProvince() {
		return mLocation == null ? "北京" : getCity(mLocation.getProvince());
	}

	/**
	 * 获取纬度
	 * 
	 * @return
	 */
	public double getLatitude() {
		// -1 means no fix has been accepted yet; getLontitude uses the same marker.
		return mLocation == null ? -1 : mLocation.getLatitude();
	}

	/**
	 * 获取经度
	 * 
	 * @return
	 */
	public double getLontitude() {
		return mLocation == null ? -1 : mLocation.getLongitude();
	}

	/**
	 * 拿到当前位置详细的地址，用于发送救命信息时附带当前位置
	 * 
	 * @return
	 */
	public String getAddress() {
		// Appends a fixed suffix to the address string of the cached fix.
		return mLocation == null ? "北京" : mLocation.getAddrStr() + "附近区域";
	}

	/**
	 * 过滤城市名称，去掉末尾的“市”或“省”
	 * 
	 * @param city
	 * @return
	 */
	private static String getCity(String city) {
		if (!TextUtils.isEmpty(city)) {
			// The greedy group keeps everything before the last 市 or 省 that has at least one
			// character in front of it, and drops that character and anything after it. For
			// example, 'AB市' and 'AB市C' both give 'AB', while a bare '市' or a name without either
			// character comes back unchanged.
			Pattern pattern = Pattern.compile("(.+)(?:市|省)");
			Matcher matcher = pattern.matcher(city);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}

		// Null and empty input are returned as given.
		return city;

	}

	private void updatePlace() {

		JSONObject jsonObject = new JSONObject();
		try {
			// When the position switch in Config is off, -1 is sent for both coordinates instead
			// of the real fix.
			if (Config.getPostionStatus(CustomerApp.getInstance())) {
				jsonObject.put("longitude", getLontitude());
				jsonObject.put("latitude", getLatitude());
			} else {
				jsonObject.put("longitude", -1);
				jsonObject.put("latitude", -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// No callback is passed, so the outcome of the upload is not reported back here.
		TaskMethod.UPDATE_PLACE.newRequest(null,
				CustomerApp.getInstance(), null, jsonObject).execute();

	}

}
