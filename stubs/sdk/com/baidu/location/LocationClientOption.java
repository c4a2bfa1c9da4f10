/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the request settings a
 * LocationClient reads (scan span, whether the address is wanted).
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;
	boolean needAddress;

	/** No GPS here: the fix is the place given by dingding.lat/dingding.lng (see LocationClient). */
	public void setOpenGps(boolean openGps) {
	}

	/** Places are given as they are, in one coordinate type. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes while started; below 1000 means no repeated fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
