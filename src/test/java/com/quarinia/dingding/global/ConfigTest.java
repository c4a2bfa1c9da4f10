/*
 * Checks under Robolectric that Config.load takes a password kept in plain text in the login
 * preferences and stores it in the config preferences in a different form. It also checks that
 * Config.getPassword still returns the original text and that the plain entry is removed.
 */
package com.quarinia.dingding.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/** load() moves a password kept in plain text into the config file, encrypted; the plain copy goes. */
	@Test
	public void loadKeepsThePasswordEncrypted() {
		Context c = RuntimeEnvironment.getApplication();
		// Starts from an empty file, so the outcome rests only on the password put in below.
		c.getSharedPreferences("info_sharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
		c.getSharedPreferences("login_info_sharedPreferences", Context.MODE_PRIVATE).edit()
				.putString("password", "secret12").commit();
		Config.load(c);
		String stored = c.getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", null);
		assertNotEquals("secret12", stored);
		assertEquals("secret12", Config.getPassword(c));
		assertNull(c.getSharedPreferences("login_info_sharedPreferences", Context.MODE_PRIVATE).getString("password", null));
	}
}
