/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The map utilities this app uses (LatLng,
 * DistanceUtil) are plain arithmetic here, so there is no engine to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
