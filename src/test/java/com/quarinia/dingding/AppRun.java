package com.quarinia.dingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.quarinia.dingding.db.DBManager;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MatchItemManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.manager.OffLineManager;
import com.quarinia.dingding.manager.SpeakManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.service.IMChatService;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.userinfo.fragment.UserInfoFragment;
import com.quarinia.dingding.ui.welcome.WelcomeActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: running the app's main looper while its requests go to the stand-ins, logging in, other clients. */
public final class AppRun {

	private AppRun() {
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after ms. */
	public static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates and shows the activity the app started last, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The SMS code the API stand-in sent to the phone last: the six digits in its text. */
	public static String smsCode(String phone) throws Exception {
		return new String(Files.readAllBytes(new File("target/stubs/sms/" + phone).toPath()), StandardCharsets.UTF_8).replaceAll("\\D", "");
	}

	/** Posts a JSON body to the API stand-in, as another client would; returns the reply. */
	public static JSONObject post(String path, String json) throws Exception {
		return post(null, path, json);
	}

	/** Posts a JSON body to the API stand-in with a user's access token (none when null), as another client would. */
	public static JSONObject post(String token, String path, String json) throws Exception {
		return post(token, path, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Posts a body of the content type (JSON, or multipart for a file) with the access token (none when null). */
	public static JSONObject post(String token, String path, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Contants.SERVER_ADDRESS + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (token != null)
			c.setRequestProperty("access_token", token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers the phone on the API stand-in with the code it sends; a known phone stays as it is. */
	public static void register(String phone, String password) throws Exception {
		post("/common/send_verification", "{\"mobile\":\"" + phone + "\"}");
		post("/user/register", "{\"username\":\"" + phone + "\",\"password\":\"" + password
				+ "\",\"verification\":\"" + smsCode(phone) + "\"}");
	}

	/** Registers the phone (password secret12) and logs in through the API as another client would: {userid, token}. */
	public static JSONObject apiLogIn(String phone) throws Exception {
		register(phone, "secret12");
		return post("/user/login", "{\"username\":\"" + phone + "\",\"password\":\"secret12\"}").getJSONObject("data");
	}

	/** Logs the user in on the IM server as another client would (Smack sends the available presence). */
	public static XMPPConnection imLogIn(String user, String password) throws Exception {
		ConnectionConfiguration cc = new ConnectionConfiguration(Contants.IM_HOST, Contants.IM_PORT, Contants.IM_DOMAIN);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		c.login(user, password, "peer");
		return c;
	}

	/** Waits until the app asks for its IM service (the main screen does once logged in to the IM server); creates it. */
	public static ServiceController<IMChatService> imService() {
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null, 20000);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(IMChatService.class.getName(), service.getComponent().getClassName());
		return Robolectric.buildService(IMChatService.class, service).create();
	}

	/**
	 * As in a new process: drops the IM connection and the app's singletons. A test's Application (and
	 * its data) ends with it, but they would keep it and their listeners for the next test in this JVM.
	 */
	public static void newProcess() throws Exception {
		XmppConnectionManager.getInstance(null).getConnection().disconnect();
		for (Class<?> c : new Class<?>[] { XmppConnectionManager.class, MessageManager.class, NoticeManager.class,
				FriendManager.class, MatchItemManager.class, OffLineManager.class, SpeakManager.class, DBManager.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	/** From the launcher (guide already seen) to the login screen. */
	public static LoginActivity openLogin() {
		Config.setGuideShow(RuntimeEnvironment.getApplication(), true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(welcome::isFinishing, 20000);
		return loginScreen();
	}

	/** The login screen the app started last, once its views are there. */
	public static LoginActivity loginScreen() {
		LoginActivity login = next(LoginActivity.class);
		waitFor(() -> login.findViewById(R.id.login_bt) != null, 5000);
		return login;
	}

	/** Types phone and password on the login screen and logs in; returns once it has started the next activity. */
	public static void logInOn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_mobile_number_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
	}

	/** After a log in or a registration: skips the profile editing that follows and returns the main screen. */
	public static MainActivity toMain() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		NewFoundActivity profile = next(NewFoundActivity.class);
		waitFor(() -> shown(profile, UserInfoFragment.class) != null, 5000);
		shown(profile, UserInfoFragment.class).getView().findViewById(R.id.btn_left_base).performClick();
		return next(MainActivity.class);
	}

	/** From the launcher to the login screen, logs in with phone and password and skips to the main screen. */
	public static MainActivity signIn(String phone, String password) {
		logInOn(openLogin(), phone, password);
		return toMain();
	}

	/** Clicks the child row of a group in an expandable list. */
	public static void clickChild(ExpandableListView list, int group, int child) {
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** The fragment of the given class the activity holds, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f) && f.getView() != null)
				return (T) f;
		return null;
	}
}
