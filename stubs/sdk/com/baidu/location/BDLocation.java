/*
 * Stand-in for the Baidu location SDK's BDLocation: one location fix as a LocationClient
 * delivers it.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	/**
	 * No public setters, unlike the SDK class; LocationClient fills these.
	 */
	int locType;
	double latitude;
	double longitude;
	String province;
	String city;
	String cityCode;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
