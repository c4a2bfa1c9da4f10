/*
 * Runs TaskMethod requests against the API server the app is set up with. It checks that a reply
 * reaches onSuccess parsed into the method's bean class, that an error code reaches onError and
 * the login screen is then started, and that request parameters are appended to the address's
 * query. The anonymous callback and each test share the one-slot got array, which the test polls
 * with waitFor.
 */
package com.quarinia.dingding.net;

import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quarinia.ddlib.net.AsyncBeanRequest;
import com.quarinia.ddlib.net.request.ClientRequest;
import com.quarinia.dingding.dao.appversion.AppConfigServer;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.util.LoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaskMethodTest {

	/**
	 * One slot, so the anonymous callback can hand its result to the test thread. It holds the
	 * bean on success or the boxed Integer code on error, and stays null until either arrives.
	 */
	private final Object[] got = new Object[1];

	private final IRequestCallback callback = new IRequestCallback() {
		public boolean onError(TaskMethod method, int code, String message) {
			got[0] = code;
			return true;
		}

		public void onPreExe(TaskMethod method) {
		}

		public void onSuccess(TaskMethod method, Object bean) {
			got[0] = bean;
		}
	};

	/** A request reaches the API server and its reply arrives parsed into the method's class. */
	@Test
	public void replyArrivesAsTheMethodsClass() {
		TaskMethod.GET_APP_CONFIG.newRequest(null, RuntimeEnvironment.getApplication(), callback, new JSONObject()).execute();
		waitFor(() -> got[0] != null, 10000);
		assertEquals("conference.im.chatservice.example", ((AppConfigServer) got[0]).getGroupchatsid());
	}

	/** A token the server does not know takes the log-in-again path: the error, then the login screen. */
	@Test
	public void staleTokenOpensTheLoginScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// A token the server never issued is what drives this request down the error path.
		LoginUtils.setUserToken(app, "stale");
		TaskMethod.GET_USER_DETAIL.newRequest(null, app, callback, new JSONObject()).execute();
		waitFor(() -> got[0] != null, 10000);
		// got[0] holds the boxed code onError stored, so it is compared as an Integer.
		assertEquals(1003, got[0]);
		next(LoginActivity.class);
	}

	/** Parameters given with a request go in the query of its address, after the server's. */
	@Test
	public void paramsGoInTheAddress() throws Exception {
		Map<String, String> params = Collections.singletonMap("page", "2");
		// Expected address: the server address, the method's path, then ?page=2 from the single
		// parameter.
		String url = Contants.SERVER_ADDRESS + "/friend/list?page=2";
		assertEquals(url, ClientHelper.getUri(TaskMethod.GET_FRIEND_LIST, params));
		// mRequest is private in AsyncBeanRequest, so reflection reads the built request to
		// compare its URL with the one getUri computes.
		Field request = AsyncBeanRequest.class.getDeclaredField("mRequest");
		request.setAccessible(true);
		CustomerHttpRequest r = TaskMethod.GET_FRIEND_LIST.newRequest(params, RuntimeEnvironment.getApplication(), callback, new JSONObject());
		assertEquals(url, ((ClientRequest) request.get(r)).getUrl());
	}
}
