/*
 * Robolectric tests drive the login screen and its fragments by setting field text and clicking
 * views. Each step then polls a condition with waitFor or checks the latest toast, the next
 * started activity or the saved login flags. Network work such as SMS codes and logins goes
 * through statically imported helpers and files under target/stubs. SmsInbox serves as the device
 * SMS inbox in the registration test, so the screen can pick up a code from an inserted message.
 */
package com.quarinia.dingding.ui.login;

import static com.quarinia.dingding.AppRun.apiLogIn;
import static com.quarinia.dingding.AppRun.logInOn;
import static com.quarinia.dingding.AppRun.openLogin;
import static com.quarinia.dingding.AppRun.post;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.signIn;
import static com.quarinia.dingding.AppRun.smsCode;
import static com.quarinia.dingding.AppRun.toMain;
import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.dashboard;
import static com.quarinia.dingding.Screens.logOut;
import static com.quarinia.dingding.Screens.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.quarinia.ddlib.net.RequestStatus;
import com.quarinia.dingding.R;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.net.ClientHelper;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.login.fragment.ForgetPasswordFragment;
import com.quarinia.dingding.ui.login.fragment.LoginFragment;
import com.quarinia.dingding.ui.login.fragment.RegistFragment;
import com.quarinia.dingding.ui.login.fragment.RegistProtocolFragment;
import com.quarinia.dingding.ui.login.fragment.SetPasswordFragment;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.welcome.WelcomeActivity;
import com.quarinia.dingding.util.LoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The runner gives each test its own simulated Android environment, so the toasts and started
 * activities checked below never leak between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * This is the application of the running test; it supplies string resources, the content
	 * resolver and the shadow that records started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logsInToTheMainScreen() throws Exception {
		// The test has no assertions of its own, so it passes unless register or signIn throws.
		register("13902000001", "secret12");
		signIn("13902000001", "secret12");
	}

	/** A new user registers with the code from the SMS inbox, reaches the main screen, logs out and in again. */
	@Test
	public void registersWithTheSmsCodeThenLogsOutAndInAgain() throws Exception {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		String phone = newPhone();
		LoginActivity login = openLogin();
		click(login, R.id.regist_tv);
		waitFor(() -> shown(login, RegistFragment.class) != null, 5000);

		click(login, R.id.regist_protocol_tv);
		waitFor(() -> shown(login, RegistProtocolFragment.class) != null, 5000);
		// The shadow reports the URL the fragment loaded, and the test then fetches that URL
		// itself to check the page text.
		String page = shadowOf((WebView) login.findViewById(R.id.regist_protocol_wv)).getLastLoadedUrl();
		assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("注册协议"));
		// Back pops the protocol fragment, returning to the registration form that the next steps
		// fill in.
		login.onBackPressed();
		waitFor(() -> shown(login, RegistProtocolFragment.class) == null, 5000);

		type(login, R.id.regist_mobile_number_et, phone);
		click(login, R.id.regist_validate_code_bt);
		// Once this file exists, it holds the message text that the test delivers to the inbox.
		File sms = new File("target/stubs/sms/" + phone);
		waitFor(sms::isFile, 10000);
		// The expected code is read before the message is inserted, so it can be compared with the
		// field the screen fills in itself.
		String code = smsCode(phone);
		ContentValues values = new ContentValues();
		values.put("body", new String(Files.readAllBytes(sms.toPath()), StandardCharsets.UTF_8));
		// Inserting the message makes SmsInbox call notifyChange, which is what lets the screen
		// see the message and fill in the code field awaited next.
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		EditText codeEt = (EditText) login.findViewById(R.id.regist_validate_code_et);
		waitFor(() -> code.equals(codeEt.getText().toString()), 5000);
		type(login, R.id.regist_password_et, "secret12");
		type(login, R.id.regist_password_again_et, "secret12");
		click(login, R.id.regist_bt);
		MainActivity main = toMain();

		// Logging out must clear auto-login and must leave the phone number prefilled on the new
		// login screen.
		LoginActivity again = logOut(dashboard(main));
		assertEquals(false, LoginUtils.isAutoLogin(app));
		assertEquals(phone, ((EditText) again.findViewById(R.id.login_mobile_number_et)).getText().toString());
		logInOn(again, phone, "secret12");
		toMain();
	}

	/** An empty phone, an empty password and a wrong password each show their message and log no one in. */
	@Test
	public void emptyFieldsAndAWrongPasswordShowTheirMessages() throws Exception {
		register("13902000002", "secret12");
		LoginActivity login = openLogin();
		type(login, R.id.login_mobile_number_et, "");
		click(login, R.id.login_bt);
		// Only the latest toast is compared, so each step checks its own message right after its
		// own click.
		assertEquals(app.getString(R.string.user_name_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_mobile_number_et, "13902000002");
		type(login, R.id.login_password_et, "");
		click(login, R.id.login_bt);
		assertEquals(app.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_et, "wrong123");
		click(login, R.id.login_bt);
		// A wrong password needs a server answer, so this step polls for up to 10000 instead of
		// asserting at once.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A null here means no activity was started, so the failed attempts never left the login
		// screen.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** A forgotten password is reset with an SMS code; the new one logs in. */
	@Test
	public void resetsAForgottenPasswordWithACode() throws Exception {
		String phone = newPhone();
		register(phone, "secret12");
		File sms = new File("target/stubs/sms/" + phone);
		// Deleting any file left by registration means the wait below only passes once the reset
		// request has written its own message.
		sms.delete();
		LoginActivity login = openLogin();
		click(login, R.id.login_forgetPassword_tv);
		waitFor(() -> shown(login, ForgetPasswordFragment.class) != null, 5000);
		type(login, R.id.forget_password_mobile_number_et, phone);
		click(login, R.id.forget_password_validate_code_bt);
		waitFor(sms::isFile, 10000);
		type(login, R.id.forget_password_validate_code_et, smsCode(phone));
		click(login, R.id.forget_password_next_bt);
		waitFor(() -> shown(login, SetPasswordFragment.class) != null, 10000);
		type(login, R.id.set_password_new_et, "newpass9");
		type(login, R.id.set_password_again_et, "newpass9");
		click(login, R.id.set_password_bt);
		waitFor(() -> shown(login, SetPasswordFragment.class) == null, 10000);
		// After the new password is set, both fragments are gone and the login form used next is
		// showing again.
		assertNull(shown(login, ForgetPasswordFragment.class));
		logInOn(login, phone, "newpass9");
		toMain();
	}

	/** The resend countdown goes on after the screen was left for a while and shown again. */
	@Test
	public void resendCountdownGoesOnAfterAPause() {
		// The controller is built here instead of using openLogin, because the test needs to pause
		// and resume the activity itself.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		waitFor(() -> login.findViewById(R.id.login_forgetPassword_tv) != null, 5000);
		click(login, R.id.login_forgetPassword_tv);
		waitFor(() -> shown(login, ForgetPasswordFragment.class) != null, 5000);
		Button resend = (Button) login.findViewById(R.id.forget_password_validate_code_bt);
		type(login, R.id.forget_password_mobile_number_et, newPhone());
		click(login, R.id.forget_password_validate_code_bt);
		// Pausing and then resuming stands for leaving the screen and coming back while the
		// countdown runs.
		c.pause().resume();
		// This advances the paused main looper by 61 seconds, so any delayed countdown messages in
		// that span run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
	}

	/** A help config request that times out after the login went through still goes on to user info, and says why. */
	@Test
	public void aFailedHelpConfigStillGoesOnToUserInfo() {
		LoginActivity login = openLogin();
		// The failure is fed straight into the error handler with a timeout status and a null last
		// argument, with no network request made.
		ClientHelper.catchError(login, TaskMethod.GET_HELP_CONF, shown(login, LoginFragment.class), RequestStatus.SC_TIMEOUT, null);
		assertEquals("连接超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the entry off the recorded queue, unlike the peek used in
		// the empty-field test.
		assertEquals(NewFoundActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** With auto-login saved but the session ended on the server, the app opens the login screen; logging in there goes on. */
	@Test
	public void anEndedSessionOpensTheLoginScreen() throws Exception {
		JSONObject info = apiLogIn("13902000003");
		String body = "{\"username\":\"13902000003\",\"password\":\"secret12\"}";
		// The saved id, token and auto-login flag are what the welcome screen finds at startup.
		LoginUtils.setUserId(app, info.getString("userid"));
		LoginUtils.setUserToken(app, info.getString("token"));
		LoginUtils.setAutoLogin(true, app);
		// This login is posted after the token was saved, so the saved token predates the latest
		// login for this account.
		post("/user/login", body);
		Config.setGuideShow(app, true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen finishes itself once it has started the next screen; the wait allows
		// up to 20000 for its server calls.
		waitFor(welcome::isFinishing, 20000);
		Intent login = null;
		// The loop drains every recorded start and keeps the last LoginActivity intent; any other
		// screens started are skipped.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (i.getComponent().getClassName().equals(LoginActivity.class.getName()))
				login = i;
		assertNotNull("the login screen did not open", login);
		// The activity is built from the recorded intent, so whatever extras the welcome screen
		// put in it reach the login screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		logInOn(again, "13902000003", "secret12");
		toMain();
	}

	/**
	 * This replaces the field's whole text; an empty string clears it, which the empty-field test
	 * relies on.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the work posted by the click, such as fragment changes and
		// toasts, before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's SMS inbox: holds the messages inserted, newest first, and tells observers. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Bodies are kept in insertion order; query reverses them.
		 */
		private final ArrayList<String> bodies = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; there is no storage to open.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "address", "body", "read" });
			// The URI, projection, selection and order are ignored. For example, inserting A and
			// then B yields rows (_id 2, B) then (_id 1, A), each with the same sender and read
			// set to 0.
			for (int i = bodies.size() - 1; i >= 0; i--)
				rows.addRow(new Object[] { i + 1, "10690000", bodies.get(i), 0 });
			return rows;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A missing body is stored as null and is then returned as a null body column.
			bodies.add(values.getAsString("body"));
			// Passing a null observer notifies every observer registered for this URI.
			getContext().getContentResolver().notifyChange(uri, null);
			// The caller's URI is returned unchanged instead of a URI for the new row.
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever deleted, so messages stay for the life of the provider.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and always report zero rows.
			return 0;
		}
	}
}
