package com.quarinia.dingding;

import static com.quarinia.dingding.AppRun.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test but the app started in its host: the launcher activity the manifest names, under
 * Robolectric, its requests going to the stand-ins running at dingding.host. It prints what the
 * first screens show (splash, guide, the screen after it) and checks nothing. With the stand-ins up
 * (bash stubs/servers.sh start):  mvn -B -q test -Dtest=StartApp -Ddingding.host=127.0.0.1
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends FragmentActivity> cls = (Class<? extends FragmentActivity>) Class.forName(launcher.getComponent().getClassName());
		ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(cls, launcher).create().start();
		FragmentActivity first = controller.get();
		print(first, "splash");
		controller.postCreate(null).resume().visible();
		waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("guide") != null || first.isFinishing(), 20000);
		if (!first.isFinishing()) {
			ViewPager pager = (ViewPager) first.findViewById(R.id.viewpager);
			System.out.println("== guide: " + pager.getAdapter().getCount() + " pages; tapping the last one");
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			waitFor(() -> pager.getChildCount() == pager.getAdapter().getCount(), 5000);
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			waitFor(first::isFinishing, 5000);
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		print(screen, next.getComponent().getShortClassName());
	}

	private static void print(Activity activity, String screen) {
		System.out.println("== " + screen);
		print(activity.getWindow().getDecorView());
	}

	/** Each shown text view with its text (or hint when empty). */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				System.out.println("  " + v.getClass().getSimpleName() + ": " + s);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
