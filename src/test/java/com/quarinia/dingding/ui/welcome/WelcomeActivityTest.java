package com.quarinia.dingding.ui.welcome;

import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** First run: the splash, then the guide, whose last page leads to the login screen. */
	@Test
	public void firstRunShowsTheGuideThenLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("guide") != null, 20000);
		Fragment guide = welcome.getSupportFragmentManager().findFragmentByTag("guide");
		android.support.v4.view.ViewPager pager = guide.getView().findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		waitFor(() -> pager.getChildCount() == 2, 5000);
		pager.getChildAt(1).performClick();
		waitFor(() -> welcome.isFinishing(), 5000);
		assertNotNull(next(LoginActivity.class).findViewById(R.id.fragment_container));
	}
}
