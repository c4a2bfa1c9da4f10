/*
 * Tests the splash screen's paths under Robolectric. One test covers a first run through the guide
 * to the login screen, one a forced update announced by the server, and one a city-list request
 * that fails or comes back empty, handed straight to the splash fragment. The last test covers
 * auto-login from saved credentials to the main screen. Every test reads and writes app state
 * through LoginUtils and Config on the same Application instance.
 */
package com.quarinia.dingding.ui.welcome;

import static com.quarinia.dingding.AppRun.apiLogIn;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.post;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quarinia.ddlib.net.RequestStatus;
import com.quarinia.ddlib.view.UpdaterUI;
import com.quarinia.dingding.R;
import com.quarinia.dingding.db.LocationDingDingProvider;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.net.ClientHelper;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.welcome.fragment.WelcomeFragment;
import com.quarinia.dingding.util.LoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** First run: the splash, the app config and city list kept, then the guide, whose last page leads to the login screen. */
	@Test
	public void firstRunShowsTheGuideThenLogin() throws Exception {
		// Only created and started, so the loading text can be checked before resume.
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).create().start();
		WelcomeActivity welcome = controller.get();
		assertEquals("正在加载…", ((TextView) welcome.findViewById(R.id.current_action)).getText().toString());
		controller.postCreate(null).resume().visible();
		waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("guide") != null, 20000);
		// The stored file server is the server address with a trailing slash.
		assertEquals(Contants.SERVER_ADDRESS + "/", LoginUtils.getFileserver(app));
		// The count of type-1 regions the server lists must equal the number of rows the location
		// provider holds.
		int cities = post("/common/data/regions", "{\"type\":\"1\"}").getJSONObject("data").getJSONArray("list").length();
		try (Cursor stored = app.getContentResolver().query(LocationDingDingProvider.CONTENT_URI, null, null, null, null)) {
			assertEquals(cities, stored.getCount());
		}
		Fragment guide = welcome.getSupportFragmentManager().findFragmentByTag("guide");
		android.support.v4.view.ViewPager pager = guide.getView().findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		// Waits until both guide pages exist as children before clicking the second one, which
		// leads on to login.
		waitFor(() -> pager.getChildCount() == 2, 5000);
		pager.getChildAt(1).performClick();
		waitFor(() -> welcome.isFinishing(), 5000);
		assertNotNull(next(LoginActivity.class).findViewById(R.id.fragment_container));
	}

	/**
	 * A newer version on the server: the update dialog, forced so with one button, which opens the
	 * download; the splash stays under it though the city list came too.
	 */
	@Test
	public void aNewerVersionShowsTheUpdateDialog() throws Exception {
		File latest = new File("target/stubs/latest-version.json");
		// The file is deleted in the finally block even when the wait times out, so it does not
		// outlive this test.
		Files.write(latest.toPath(), ("{\"versioncode\":2,\"force_update\":1,\"verName\":\"2.0\",\"updateContent\":\"修复问题\","
				+ "\"url\":\"http://example.com/dingding.apk\"}").getBytes(StandardCharsets.UTF_8));
		Config.setGuideShow(app, true);
		WelcomeActivity welcome;
		try {
			welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// A non-zero timestamp shows that the city list was stored as well as the dialog
			// shown.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdaterUI && LoginUtils.getTimeStamp(app) != 0, 20000);
		} finally {
			latest.delete();
		}
		// Runs two seconds of main-looper time so that any delayed move off the splash would have
		// happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(welcome.isFinishing());
		UpdaterUI dialog = (UpdaterUI) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 2.0", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
		// The second button is hidden because the update is forced.
		assertEquals(View.GONE, dialog.findViewById(android.R.id.button2).getVisibility());
		dialog.findViewById(android.R.id.button1).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://example.com/dingding.apk", download.getDataString());
	}

	/** A city list that fails for want of a network or comes back empty leaves the splash as one that arrives does (here for the guide). */
	@Test
	public void aFailedOrEmptyCityListStillLeavesTheSplash() {
		for (int empty = 0; empty < 2; empty++) {
			// created, not resumed: the splash sends no requests, the test hands it the answers
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().start().get();
			WelcomeFragment splash = (WelcomeFragment) welcome.getSupportFragmentManager().findFragmentByTag(WelcomeActivity.FRAGMENT_WELCOME);
			if (empty == 0)
				ClientHelper.catchError(welcome, TaskMethod.LOCATION_CITY_LIST, splash, RequestStatus.SC_NET_ERROR, null);
			else
				splash.onSuccess(TaskMethod.LOCATION_CITY_LIST, null);
			// Runs the queued fragment transactions so the guide can be found at once.
			welcome.getSupportFragmentManager().executePendingTransactions();
			assertNotNull(welcome.getSupportFragmentManager().findFragmentByTag("guide"));
		}
	}

	/** With auto-login saved, the user detail is fetched and kept and the main screen opens. */
	@Test
	public void autoLoginKeepsTheUserDetailAndOpensMain() throws Exception {
		JSONObject info = apiLogIn("13902000004");
		LoginUtils.setUserId(app, info.getString("userid"));
		LoginUtils.setUserToken(app, info.getString("token"));
		// Saved id, token and auto-login, together with the guide marked as shown, send the splash
		// to auto-login.
		LoginUtils.setAutoLogin(true, app);
		Config.setGuideShow(app, true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A nickname equal to the phone shows that the user detail was fetched and stored.
		waitFor(() -> "13902000004".equals(LoginUtils.getNickName(app)) && welcome.isFinishing(), 20000);
		next(MainActivity.class);
	}
}
