package com.quarinia.dingding.ui.userinfo;

import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.city;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quarinia.dingding.db.LocationDingDingProvider;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	/**
	 * Over the regions stored at start: a city named as its province is named once, and a province
	 * with nothing below it on the server is itself the choice.
	 */
	@Test
	public void namesEachLevelOnce() {
		Application app = RuntimeEnvironment.getApplication();
		Config.setGuideShow(app, true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(welcome::isFinishing, 20000);
		assertEquals("北京市 东城区", new LocationDingDingProvider(app).getQueryLocation("110101"));
		assertEquals("110101:北京市 东城区", chosen("北京市", "北京市", "东城区"));
		assertEquals("810000:香港特别行政区", chosen("香港特别行政区"));
	}

	static String chosen(String... names) {
		return shadowOf(city(new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class), names)).getResultIntent()
				.getStringExtra("key_value");
	}
}
