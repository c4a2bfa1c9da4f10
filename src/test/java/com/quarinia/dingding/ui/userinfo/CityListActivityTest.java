package com.quarinia.dingding.ui.userinfo;

import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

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
		// a city with no counties stored is itself the choice
		assertEquals("440600:广东省 佛山市", chosen("广东省", "佛山市"));
	}

	/** Only the back key steps back (here: closes the province list); a volume key is left to the system. */
	@Test
	public void onlyTheBackKeyStepsBack() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(cities.isFinishing());
		cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cities.isFinishing());
	}

	static String chosen(String... names) {
		return shadowOf(city(new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class), names)).getResultIntent()
				.getStringExtra("key_value");
	}
}
