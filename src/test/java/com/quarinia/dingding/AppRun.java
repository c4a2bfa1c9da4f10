package com.quarinia.dingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.userinfo.fragment.UserInfoFragment;
import com.quarinia.dingding.ui.welcome.WelcomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: running the app's main looper while its requests go to the stand-ins. */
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
		HttpURLConnection c = (HttpURLConnection) new URL(Contants.SERVER_ADDRESS + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers the phone on the API stand-in with the code it sends; a known phone stays as it is. */
	public static void register(String phone, String password) throws Exception {
		post("/common/send_verification", "{\"mobile\":\"" + phone + "\"}");
		post("/user/register", "{\"username\":\"" + phone + "\",\"password\":\"" + password
				+ "\",\"verification\":\"" + smsCode(phone) + "\"}");
	}

	/**
	 * From the launcher (guide already seen) to the login screen, logs in with phone and password;
	 * returns the login screen once it has started the next activity.
	 */
	public static LoginActivity logIn(String phone, String password) {
		Config.setGuideShow(RuntimeEnvironment.getApplication(), true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(welcome::isFinishing, 20000);
		LoginActivity login = next(LoginActivity.class);
		waitFor(() -> login.findViewById(R.id.login_bt) != null, 5000);
		((EditText) login.findViewById(R.id.login_mobile_number_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		return login;
	}

	/** Logs in (see logIn), skips the profile editing that follows and returns the main screen. */
	public static MainActivity signIn(String phone, String password) {
		logIn(phone, password);
		NewFoundActivity profile = next(NewFoundActivity.class);
		waitFor(() -> shown(profile, UserInfoFragment.class) != null, 5000);
		shown(profile, UserInfoFragment.class).getView().findViewById(R.id.btn_left_base).performClick();
		return next(MainActivity.class);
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
