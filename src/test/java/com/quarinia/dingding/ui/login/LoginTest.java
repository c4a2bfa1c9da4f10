package com.quarinia.dingding.ui.login;

import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.signIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInToTheMainScreen() throws Exception {
		register("13800000001", "secret12");
		signIn("13800000001", "secret12");
	}
}
