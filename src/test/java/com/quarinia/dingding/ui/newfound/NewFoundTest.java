/*
 * Drives the dashboard activity under Robolectric with the app's own screens and API calls. Each
 * test gets a user in one of two ways: through `dashboard`, which registers and signs in, or
 * through the `AppRun` API helpers such as `apiLogIn` and `post`. It then clicks the dashboard's
 * buttons or sends touch events, and polls with `waitFor` until fragments, toasts or server
 * replies settle. Every view lookup goes through `view`, which waits until the id is shown, so
 * each click lands on whichever fragment is on top at that moment. The nearby test changes system
 * properties and the `LocationServer` singleton, and puts both back in its `finally` block because
 * later tests read the same singleton.
 */
package com.quarinia.dingding.ui.newfound;

import static com.quarinia.dingding.AppRun.apiLogIn;
import static com.quarinia.dingding.AppRun.imLogIn;
import static com.quarinia.dingding.AppRun.logInOn;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.post;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.signIn;
import static com.quarinia.dingding.AppRun.smsCode;
import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.util.TypedValue;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.Screens;
import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.nearby.NearByUsersInfo;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.ui.login.fragment.SetPasswordFragment;
import com.quarinia.dingding.ui.newfound.fragment.HelpKeyFragment;
import com.quarinia.dingding.ui.newfound.fragment.HelpKeySecondFragment;
import com.quarinia.dingding.ui.newfound.fragment.NearGuyFragment;
import com.quarinia.dingding.ui.newfound.fragment.NewFoundFragment;
import com.quarinia.dingding.ui.newfound.fragment.SelfApplyFragment;
import com.quarinia.dingding.ui.newfound.fragment.UseHelpFragment;
import com.quarinia.dingding.ui.userinfo.fragment.UserInfoFragment;
import com.quarinia.dingding.util.LoginUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The new-found dashboard, opened from the main screen's right title button. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class NewFoundTest {

	/** Logs in and opens the dashboard from the main screen. */
	static NewFoundActivity dashboard(String phone, String password) throws Exception {
		// Registration comes before sign-in so that `signIn` has an account to use.
		// `Screens.dashboard` then opens the dashboard from the main screen, and the cast expects
		// that screen's activity to be a `NewFoundActivity`.
		register(phone, password);
		return (NewFoundActivity) Screens.dashboard(signIn(phone, password)).getActivity();
	}

	/** The view with the id on the screen's top fragment, once it is there. */
	static View view(NewFoundActivity a, int id) {
		// Waits up to 5000 ms until the id both exists and is shown, so a view still being added
		// by a fragment transaction is not returned early. The view is looked up again after the
		// wait.
		waitFor(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 5000);
		return a.findViewById(id);
	}

	@Test
	public void dashboardShowsUserAndLeadsToProfileApplicationsAndGuide() throws Exception {
		NewFoundActivity a = dashboard("13907000001", "secret12");
		// `app_name_tv` is expected to show the phone the account was registered with, and
		// `brank_tv` the level text of a new account.
		assertEquals("13907000001", ((TextView) view(a, R.id.app_name_tv)).getText().toString());
		assertEquals("1级", ((TextView) view(a, R.id.brank_tv)).getText().toString());
		view(a, R.id.user_iv);
		// Each sub-screen is opened, then closed with back, and the test waits for it to go before
		// the next lookup, so `view` finds the dashboard's ids again rather than the sub-screen's.
		view(a, R.id.applying_iv).performClick();
		waitFor(() -> shown(a, SelfApplyFragment.class) != null, 5000);
		a.onBackPressed();
		waitFor(() -> shown(a, SelfApplyFragment.class) == null, 5000);
		((View) view(a, R.id.app_name_tv).getParent().getParent()).performClick();
		waitFor(() -> shown(a, UserInfoFragment.class) != null, 5000);
		a.onBackPressed();
		waitFor(() -> shown(a, UserInfoFragment.class) == null, 5000);
		// Only rows that are laid out count toward `getChildCount`. The class's `h2000dp`
		// qualifier makes the screen tall enough for the guide row to be among them. The row is
		// matched by its `text1` text against the guide string.
		ExpandableListView list = (ExpandableListView) view(a, R.id.menu_lsv);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(android.R.id.text1);
			if (title != null && title.getText().toString().equals(a.getString(R.string.newfound_use_doc)))
				list.performItemClick(list.getChildAt(i), i, 0);
		}
		waitFor(() -> shown(a, UseHelpFragment.class) != null, 5000);
	}

	@Test
	public void nightThemeSwitchesAndBack() throws Exception {
		NewFoundActivity a = dashboard("13907000002", "secret12");
		// Each click toggles the stored theme flag. The background is read from a freshly built
		// activity, so the check also covers the theme applied when a screen is created, not only
		// the flag.
		view(a, R.id.newfound_nigth_kind_bt).performClick();
		assertTrue(LoginUtils.getThemeFlag(a));
		assertEquals(a.getResources().getColor(R.color.bg_night), windowBackground());
		view(a, R.id.newfound_nigth_kind_bt).performClick();
		assertFalse(LoginUtils.getThemeFlag(a));
		assertEquals(a.getResources().getColor(R.color.bg_light), windowBackground());
	}

	/** The window background of a screen opened now, as its theme gives it. */
	static int windowBackground() {
		// A new activity is built because a theme takes effect at creation. With `resolveRefs` set
		// to true the attribute is followed to its final value, and `data` holds the colour when
		// the background is a plain colour.
		TypedValue v = new TypedValue();
		Robolectric.buildActivity(NewFoundActivity.class).setup().get().getTheme()
				.resolveAttribute(android.R.attr.windowBackground, v, true);
		return v.data;
	}

	/** Recreated (as after a rotation), the dashboard gets its own screen back and no second one over it. */
	@Test
	public void recreatedDashboardHoldsOneScreen() {
		// `recreate` runs the destroy and create cycle. Idling the main looper lets pending
		// fragment transactions finish, so the count of one covers fragments the restored state
		// brings back as well as any the new `onCreate` adds.
		ActivityController<NewFoundActivity> c = Robolectric.buildActivity(NewFoundActivity.class).setup();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void payButtonEndsUnpaid() throws Exception {
		NewFoundActivity a = dashboard("13907000003", "secret12");
		view(a, R.id.newfound_pay_bt).performClick();
		// Item 2 is the third entry in the pay dialog's list. After it the unpaid toast is
		// expected, and the profile API must still report level "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> a.getString(R.string.newfound_pay_unpaid).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("1", post(LoginUtils.getUserToken(a), "/user/get_myprofile", "{}").getJSONObject("data").getString("level"));
	}

	@Test
	public void changesPasswordAndLogsInWithTheNewOne() throws Exception {
		// A fresh number from `newPhone` means the account starts with `secret12`, and the changed
		// password stays on this account only.
		String me = newPhone();
		NewFoundActivity a = dashboard(me, "secret12");
		view(a, R.id.newfound_reset_password_bt).performClick();
		((EditText) view(a, R.id.set_password_old_et)).setText("wrong123");
		((EditText) view(a, R.id.set_password_new_et)).setText("newpass34");
		((EditText) view(a, R.id.set_password_again_et)).setText("newpass34");
		view(a, R.id.set_password_bt).performClick();
		// The wrong old password must give the error toast before anything changes. The two
		// new-password fields keep their text, so only the old field is retyped below.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		((EditText) view(a, R.id.set_password_old_et)).setText("secret12");
		view(a, R.id.set_password_bt).performClick();
		// The form closing is what signals success. The server is then checked to refuse the old
		// password with code 1002.
		waitFor(() -> shown(a, SetPasswordFragment.class) == null, 10000);
		assertEquals(1002, post("/user/login", "{\"username\":\"" + me + "\",\"password\":\"secret12\"}").getInt("code"));
		// `logOut` returns the login screen, `logInOn` signs in there with the new password, and
		// the dashboard is expected as the next screen.
		logInOn(logOut(a), me, "newpass34");
		next(NewFoundActivity.class);
	}

	@Test
	public void logsOutToTheLoginScreen() throws Exception {
		NewFoundActivity a = dashboard("13907000005", "secret12");
		// The token is kept from before logout so the server can be asked with it afterwards; code
		// 1004 means it is refused.
		String token = LoginUtils.getUserToken(a);
		FriendInfo friend = new FriendInfo();
		friend.setFriendid("42");
		// A friend is stored under this user. After the user id is switched to "next", the same
		// lookup must find nothing.
		FriendManager.getInstance(a).saveOrUpdateFriend(friend);
		logOut(a);
		assertFalse(LoginUtils.isAutoLogin(a));
		assertEquals(1004, post(token, "/user/get_myprofile", "{}").getInt("code"));
		// the next user's local store is their own, not the last user's
		LoginUtils.setUserId(a, "next");
		assertNull(FriendManager.getInstance(a).getFriend("42"));
	}

	@Test
	public void nearbyPeopleNearestFirstAndARowOpensTheCard() throws Exception {
		// These properties give the position the location service reports. `requestLocation` must
		// show latitude 30.07 before the nearby list is opened.
		System.setProperty("dingding.lat", "30.07");
		System.setProperty("dingding.lng", "107.07");
		try {
			// Both users sit at longitude 107.07. The near one is 0.001° north of 30.07, about
			// 0.11 km since one degree of latitude is roughly 111 km. The far one is 0.01° north,
			// about 1.1 km, so near must rank before far.
			String far = place("13907000012", "30.08"), near = place("13907000011", "30.071");
			NewFoundActivity a = dashboard("13907000006", "secret12");
			LocationServer.getInstance().requestLocation();
			waitFor(() -> LocationServer.getInstance().getLatitude() == 30.07, 5000);
			view(a, R.id.newfound_nearby_people_bt).performClick();
			ListView list = (ListView) view(a, R.id.nearLv);
			// At least four entries are awaited. Only positions 1 and 2 are checked, by user id.
			waitFor(() -> list.getAdapter().getCount() >= 4, 10000);
			assertEquals(near, ((NearByUsersInfo) list.getItemAtPosition(1)).getUserid());
			assertEquals(far, ((NearByUsersInfo) list.getItemAtPosition(2)).getUserid());
			// The distance text carries a leading space. 0.001° × about 111.2 km per degree rounds
			// to 0.11.
			assertEquals(" 0.11km", ((TextView) list.getChildAt(1).findViewById(R.id.distance)).getText().toString());
			// Asking for more when no further users exist gives the no-more toast. A refresh
			// reloads the list, which must again reach four entries.
			shown(a, NearGuyFragment.class).onLoadMore();
			waitFor(() -> "附近没有更多的用户".equals(ShadowToast.getTextOfLatestToast()), 10000);
			shown(a, NearGuyFragment.class).onRefresh();
			waitFor(() -> list.getAdapter().getCount() >= 4, 10000);
			// Tapping the near user's avatar must start the card screen with that user's id as
			// `user_id`.
			list.getChildAt(1).findViewById(R.id.avatarImageView).performClick();
			assertEquals(near, next(UserCardActivity.class).getIntent().getStringExtra("user_id"));
			// a page that fails (the session ended by a login elsewhere) stops its indicator
			apiLogIn("13907000006");
			// The last adapter item is the footer, and its first child is the more text. The
			// footer is built fresh with a null `convertView`. After the session error toast its
			// text must be back at the idle label.
			TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
			more.performClick();
			waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertEquals("查看更多", more.getText().toString());
		} finally {
			System.clearProperty("dingding.lat");
			System.clearProperty("dingding.lng");
			// the app keeps its last place: give it back the default one for the tests after this
			LocationServer.getInstance().requestLocation();
			// Waits until the latitude is no longer 30.07, so later tests see the default place
			// again.
			waitFor(() -> LocationServer.getInstance().getLatitude() != 30.07, 5000);
		}
	}

	@Test
	public void helpKeyLongPressReachesTheContact() throws Exception {
		// The contact logs in through the API and IM, and a collector gathers its chat messages,
		// so the help message the app sends can be read from that inbox.
		JSONObject login = apiLogIn("13907000021");
		XMPPConnection contact = imLogIn(login.getString("userid"), login.getString("token"));
		PacketCollector inbox = contact.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		String me = newPhone();
		NewFoundActivity a = dashboard(me, "secret12");
		longPress(a);
		// Before any help key is set up, a long press only shows the not-set toast.
		assertEquals("未设置救命键或未打开救命键", ShadowToast.getTextOfLatestToast());

		view(a, R.id.newfound_helpkey_bt).performClick();
		smsVerify(a, "13907000022", R.id.help_key_mobile_number_et, R.id.help_key_validate_code_bt, R.id.help_key_validate_code_et);
		view(a, R.id.help_key_next_bt).performClick();
		((EditText) view(a, R.id.second_helpkey_first_contact_et)).setText("13907000021");
		view(a, R.id.second_helpkey_finish_bt).performClick();
		// Setup is complete once the help-key fragment has gone and the config says a key is set.
		// Checking `key_cb` then turns the key on.
		waitFor(() -> shown(a, HelpKeyFragment.class) == null && Config.isSetHelpKey(a), 10000);
		view(a, R.id.key_cb).performClick();
		assertTrue(Config.isOpenHelpKey(a));

		longPress(a);
		// A one-element array holds the polled packet, because the lambda can only capture an
		// effectively final variable.
		Packet[] got = new Packet[1];
		waitFor(() -> (got[0] = inbox.pollResult()) != null, 10000);
		contact.disconnect();
		// The message body is JSON. `source`, the place text in `body.content` and the sender's
		// nick (the registering phone) are all checked.
		JSONObject help = new JSONObject(((Message) got[0]).getBody());
		assertEquals(2, help.getInt("source"));
		assertEquals("北京市东城区附近区域", help.getJSONObject("body").getString("content"));
		assertEquals(me, help.getJSONObject("body").getJSONObject("user").getString("nick"));
	}

	@Test
	public void helpKeySettingsLoadAndItsPhoneIsReset() throws Exception {
		String token = apiLogIn("13907000008").getString("token");
		// Config is set straight through the API. A code is sent to the phone first so that
		// `smsCode` can read it for `set_help_conf`; the age item has `ispublic` 0.
		post("/common/send_verification", "{\"mobile\":\"13907000023\"}");
		post(token, "/user/set_help_conf", "{\"mobile\":\"13907000023\",\"verification\":\"" + smsCode("13907000023")
				+ "\",\"linkman1\":\"13907000021\",\"items\":[{\"item\":\"age\",\"value\":\"30\",\"ispublic\":0}]}");
		NewFoundActivity a = dashboard("13907000008", "secret12");
		view(a, R.id.newfound_helpkey_bt).performClick();
		EditText age = (EditText) view(a, R.id.help_second_age_et);
		// The form fills from the server asynchronously, so the age field is awaited. The
		// unchecked `age_tb` reflects `ispublic` 0.
		waitFor(() -> "30".equals(age.getText().toString()), 10000);
		assertEquals("13907000021", ((EditText) view(a, R.id.second_helpkey_first_contact_et)).getText().toString());
		assertFalse(((CheckBox) view(a, R.id.age_tb)).isChecked());

		view(a, R.id.help_second_reset_phone_tv).performClick();
		smsVerify(a, "13907000024", R.id.help_key_reset_phone_mobile_et, R.id.help_key_reset_phone_validate_code_bt,
				R.id.help_key_reset_phone_validate_code_et);
		view(a, R.id.help_key_reset_phone_finish_bt).performClick();
		EditText phone = (EditText) view(a, R.id.help_second_phone_et);
		// The reset flow must put the new phone into the form. After finish, the server must hold
		// it, and the third item must still have `ispublic` 0.
		waitFor(() -> "13907000024".equals(phone.getText().toString()), 10000);
		view(a, R.id.second_helpkey_finish_bt).performClick();
		waitFor(() -> shown(a, HelpKeySecondFragment.class) == null, 10000);
		JSONObject conf = post(LoginUtils.getUserToken(a), "/user/get_help_conf", "{}").getJSONObject("data");
		assertEquals("13907000024", conf.getString("mobile"));
		assertEquals(0, conf.getJSONArray("items").getJSONObject(2).getInt("ispublic"));
	}

	/** Types the phone, asks for a code and types the code the stand-in sent. */
	static void smsVerify(NewFoundActivity a, String phone, int phoneEt, int codeBt, int codeEt) throws Exception {
		((EditText) view(a, phoneEt)).setText(phone);
		// The file for this phone is deleted first, so the wait below only sees the code written
		// after this click.
		File sms = new File("target/stubs/sms/" + phone);
		sms.delete();
		view(a, codeBt).performClick();
		waitFor(() -> sms.length() > 0, 10000);
		((EditText) view(a, codeEt)).setText(smsCode(phone));
	}

	/** Holds a finger still on the screen for 3.5 s. */
	static void longPress(NewFoundActivity a) {
		// All three events share the down time `t`. The move at `t`+3500 and the cancel at
		// `t`+3600 make the press last 3.5 s by event time, with no real waiting.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 3500, MotionEvent.ACTION_MOVE, 105, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 3600, MotionEvent.ACTION_CANCEL, 105, 100, 0));
	}

	/** A second user, made and placed at the latitude (longitude 107.07) through the API; returns the id. */
	static String place(String phone, String lat) throws Exception {
		JSONObject login = apiLogIn(phone);
		// The user is placed through the API, so the app's nearby query sees this user at the
		// given latitude.
		post(login.getString("token"), "/user/update_place", "{\"latitude\":" + lat + ",\"longitude\":107.07}");
		return login.getString("userid");
	}

	/** Logs out with the dashboard's footer button; returns the login screen. */
	static LoginActivity logOut(NewFoundActivity a) {
		return Screens.logOut(shown(a, NewFoundFragment.class));
	}
}
