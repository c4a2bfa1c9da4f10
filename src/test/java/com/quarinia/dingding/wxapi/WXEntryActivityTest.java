/*
 * Checks that the WeChat callback activity can be resolved from an explicit intent naming the
 * app's package and class, then that it opens without finishing.
 */
package com.quarinia.dingding.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** The WeChat callback page is declared for outside callers and opens. */
	@Test
	public void opensFromAnOutsideIntent() {
		Intent intent = new Intent().setClassName("com.quarinia.dingding", "com.quarinia.dingding.wxapi.WXEntryActivity");
		// A non-null result means the package manager finds the activity under this explicit
		// component.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		assertFalse(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}
}
