/*
 * Drives the profile editor under Robolectric through the shared AppRun and Screens helpers and
 * the server API, plus one check of the photo grid's adapter. The long test registers an account
 * and opens UserInfoFragment from the dashboard. It edits each row through click(), which calls
 * onChildClick with group 0 and the row's index, then saves, logs out and in, and reads the values
 * back twice: from the reloaded rows, and as a second user through the API. rows(), sub() and the
 * row constants tie the assertions to the order in which the fragment adds its rows.
 */
package com.quarinia.dingding.ui.userinfo.fragment;

import static com.quarinia.dingding.AppRun.apiLogIn;
import static com.quarinia.dingding.AppRun.logInOn;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.openLogin;
import static com.quarinia.dingding.AppRun.post;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.signIn;
import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.choose;
import static com.quarinia.dingding.Screens.city;
import static com.quarinia.dingding.Screens.closed;
import static com.quarinia.dingding.Screens.dashboard;
import static com.quarinia.dingding.Screens.input;
import static com.quarinia.dingding.Screens.logInAgain;
import static com.quarinia.dingding.Screens.newPhone;
import static com.quarinia.dingding.Screens.open;
import static com.quarinia.dingding.Screens.pick;
import static com.quarinia.dingding.Screens.pickGone;
import static com.quarinia.dingding.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.usercard.UserImg;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.newfound.fragment.NewFoundFragment;
import com.quarinia.dingding.ui.userinfo.CityListActivity;
import com.quarinia.dingding.ui.userinfo.adapter.UserAdapter;
import com.quarinia.dingding.ui.userinfo.adapter.UserImgAdapter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {
	// rows of UserInfoFragment, in the order it adds them
	static final int AVATAR = 0, NICK = 1, SIGN = 2, PHOTOS = 3, GENDER = 7, AGE = 8, CITY = 9, HOMEPAGE = 10, MARKS = 11;

	/**
	 * From the launcher: edits the own profile from the dashboard (nickname, gender, birthday, intro,
	 * city, avatar, two photos of which one is deleted, three keywords, signature), saves it, logs
	 * out and in again and finds all of it; another user's card of them holds the same.
	 */
	@Test
	public void editsTheProfileAndFindsItAfterLoggingInAgain() throws Exception {
		String phone = newPhone();
		register(phone, "secret12");
		NewFoundFragment dash = dashboard(signIn(phone, "secret12"));
		FragmentActivity found = dash.getActivity();
		dash.showUserInfoFragment(false);
		UserInfoFragment info = open(found, UserInfoFragment.class);
		UserAdapter rows = rows(info);
		// A fresh account's nickname row shows its phone number, so this wait also proves the
		// profile has loaded.
		waitFor(() -> phone.equals(sub(rows, NICK)), 10000);

		click(info, NICK);
		input("小丁");
		click(info, GENDER);
		choose(1);
		click(info, AGE);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2000, 4, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(info, HOMEPAGE);
		write(open(found, UserHomePageFragment.class), "喜欢登山和摄影");
		click(info, SIGN);
		write(open(found, UserSignFragment.class), "今天也要加油");

		click(info, CITY);
		Intent cityRequest = started();
		CityListActivity cities = city(cityRequest, "广东省", "广州市", "天河区");
		// Hands the city list's result code and intent back to the dashboard activity as the
		// answer to cityRequest, so the row is filled the same way as after a real return.
		shadowOf(found).receiveResult(cityRequest, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("广东省 广州市 天河区", sub(rows, CITY));

		click(info, AVATAR);
		choose(1);
		pick(found, 0xff3366cc);
		// The avatar row's user data starts with files/1/ once the upload is done, so this waits
		// for the server rather than the local pick.
		waitFor(() -> String.valueOf(((MenuItem) rows.getChild(0, AVATAR)).getUserData()).startsWith("files/1/"), 10000);

		click(info, PHOTOS);
		UserSetImgFragment photos = open(found, UserSetImgFragment.class);
		GridView grid = photos.getView().findViewById(R.id.user_img_gv);
		UserImgAdapter imgs = (UserImgAdapter) grid.getAdapter();
		// a picture the gallery has no record of is reported, and nothing is cropped
		waitFor(() -> imgs.getCount() == 1, 10000);
		tap(grid, 0);
		choose(1);
		pickGone(found);
		// Trace: the grid holds one tile before the loop. When n is 1, count is 2: tap tile 0,
		// pick, wait for 2 tiles. When n is 2, count is 3: tap tile 1, which is the last one, and
		// wait for 3. That gives two photos and the tile after them.
		for (int n = 1; n <= 2; n++) {
			final int count = n + 1;
			waitFor(() -> imgs.getCount() == count - 1, 10000);
			tap(grid, count - 2);
			choose(1);
			pick(found, n == 1 ? 0xffcc3333 : 0xff33cc33);
			waitFor(() -> imgs.getCount() == count, 10000);
		}
		// The right button turns on delete mode, which isShowDelete reports and which the later
		// wait expects to be off again after a deletion.
		photos.getRightButton().performClick();
		// the add tile has no delete button, not even in a view that showed one
		assertEquals(View.GONE, imgs.getView(2, imgs.getView(0, null, grid), grid).findViewById(R.id.layout_img_del).getVisibility());
		imgs.getView(0, null, grid).findViewById(R.id.img_del).performClick();
		waitFor(() -> imgs.getCount() == 2 && !photos.isShowDelete, 10000);
		// Deleting tile 0 leaves the second photo first, and the server check at the end expects
		// only this URL.
		String kept = imgs.getItem(0).getUrl();
		photos.getLeftButton().performClick();
		closed(photos);

		click(info, MARKS);
		UserSetMarkFragment marks = open(found, UserSetMarkFragment.class);
		EditText provide = marks.getView().findViewById(R.id.keyword_provide_et);
		long t = SystemClock.uptimeMillis();
		// A synthetic ACTION_UP at time t, not a click, is what opens the keyword popup on these
		// fields.
		provide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String chosen = "";
		for (int id : new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3 }) {
			TextView mark = popup.findViewById(id);
			mark.performClick();
			// Each mark's text is followed by a space, so the expected field text ends in a
			// trailing space.
			chosen += mark.getText() + " ";
		}
		popup.findViewById(R.id.confirm).performClick();
		assertEquals(chosen, provide.getText().toString());
		// a popup closed with the back key (which dismisses it) takes its marks along
		EditText request = marks.getView().findViewById(R.id.keyword_request_et);
		request.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		closed.getContentView().findViewById(R.id.tv_4).performClick();
		closed.dismiss();
		EditText middle = marks.getView().findViewById(R.id.keyword_middle_et);
		// The middle popup is confirmed with nothing tapped, so its field stays empty too; tv_4
		// from the dismissed popup must not show up in either field.
		middle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
		assertEquals("|", request.getText() + "|" + middle.getText());
		marks.getRightButton().performClick();
		closed(marks);
		assertEquals(chosen, rows.getmProvide());

		info.getRightButton().performClick();
		closed(info);
		waitFor(() -> "小丁".equals(LoginUtils.getNickName(found)), 10000);

		// after logging out and in again the profile screen that follows the login shows all of it
		logInAgain(dash, phone);
		NewFoundActivity again = next(NewFoundActivity.class);
		waitFor(() -> shown(again, UserInfoFragment.class) != null, 5000);
		UserInfoFragment after = shown(again, UserInfoFragment.class);
		UserAdapter saved = rows(after);
		// Waiting for the saved nickname shows that the reloaded rows come from the server, not
		// from the edits still in memory.
		waitFor(() -> "小丁".equals(sub(saved, NICK)), 10000);
		// the kept photo as the image loader shows it from the server
		ImageView photo = saved.getChildView(0, PHOTOS, false, null, after.getView().findViewById(R.id.menu_lsv)).findViewById(R.id.iv1);
		waitFor(() -> photo.getDrawable() != null, 10000);
		// The expected age is the current year minus 2000, the birth year set above.
		assertEquals(found.getString(R.string.female) + "|" + (Calendar.getInstance().get(Calendar.YEAR) - 2000)
				+ "|广东省 广州市 天河区|喜欢登山和摄影|今天也要加油|" + chosen, sub(saved, GENDER) + "|" + sub(saved, AGE) + "|"
				+ sub(saved, CITY) + "|" + sub(saved, HOMEPAGE) + "|" + sub(saved, SIGN) + "|" + saved.getmProvide());
		String avatar = String.valueOf(((MenuItem) saved.getChild(0, AVATAR)).getUserData());
		assertTrue(avatar.startsWith("files/1/"));

		// another user's card of them
		String other = newPhone(), id = "{\"userid\":\"" + LoginUtils.getUserId(again) + "\"}";
		String token = apiLogIn(other).getString("token");
		JSONObject card = post(token, "/user/get_detail", id).getJSONObject("data").getJSONObject("userprofile");
		// The region comes back as a code rather than the names shown in the row, and the keywords
		// sit under keywords.sale.
		assertEquals("小丁 440106 今天也要加油 " + avatar + " " + chosen, card.getString("nickname") + " " + card.getString("region") + " "
				+ card.getString("signature") + " " + card.getString("avatar") + " " + card.getJSONObject("keywords").getString("sale"));
		JSONArray pics = post(token, "/user/pics/get_list", id).getJSONObject("data").getJSONArray("list");
		// Exactly one picture remains on the server, the one kept after the deletion.
		assertEquals(kept + " 1", pics.getJSONObject(0).getString("url") + " " + pics.length());
	}

	/**
	 * The profile that follows the login, saved unchanged, keeps what the server holds: no region
	 * stays none (not the text null), and the dashboard shows the level, not a choice's name.
	 */
	@Test
	public void savingTheProfileUnchangedKeepsRegionAndLevel() throws Exception {
		String phone = newPhone();
		// Before the app logs in, the account's region is set to JSON null through the API.
		post(apiLogIn(phone).getString("token"), "/user/improve_personinfo", "{\"region\":null}");
		logInOn(openLogin(), phone, "secret12");
		NewFoundActivity edit = next(NewFoundActivity.class);
		UserInfoFragment info = open(edit, UserInfoFragment.class);
		waitFor(() -> phone.equals(sub(rows(info), NICK)), 10000);
		info.getRightButton().performClick();
		// Saving starts the next activity; this waits until its intent is queued before next()
		// takes it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		NewFoundFragment dash = dashboard(next(MainActivity.class));
		// The region must still be JSON null on the server, not the string null.
		assertTrue(post(LoginUtils.getUserToken(edit), "/user/get_myprofile", "{}").getJSONObject("data").isNull("region"));
		MenuListView list = dash.getView().findViewById(R.id.menu_lsv);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// The first dashboard row shows the account's level text.
		assertEquals("1级", row.<TextView> findViewById(R.id.brank_tv).getText().toString());
	}

	/** A photo tile in a view recycled from the ninth place (which the grid hides) shows again. */
	@Test
	public void photoTileInAViewFromTheNinthPlaceShows() {
		UserImgAdapter imgs = new UserImgAdapter(RuntimeEnvironment.getApplication());
		// Nine items fill the grid; the view built for position 8 is then reused for position 0.
		imgs.addItem(Collections.nCopies(9, new UserImg()));
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		View ninth = imgs.getView(8, null, grid);
		assertEquals(View.VISIBLE, imgs.getView(0, ninth, grid).findViewById(R.id.layout_img_user).getVisibility());
	}

	static UserAdapter rows(UserInfoFragment info) {
		return (UserAdapter) ((MenuListView) info.getView().findViewById(R.id.menu_lsv)).getExpandableListAdapter();
	}

	static String sub(UserAdapter rows, int row) {
		CharSequence s = rows.getChild(0, row).getSub();
		// A missing sub text stays null rather than becoming "null", so the equals checks in the
		// waits simply fail until it is set.
		return s == null ? null : s.toString();
	}

	static void click(UserInfoFragment info, int row) {
		info.onChildClick((MenuListView) info.getView().findViewById(R.id.menu_lsv), null, 0, row, row);
	}

	/** Types into the one-line editor (home page or signature) and confirms it. */
	static void write(com.quarinia.dingding.ui.BaseFragment editor, String text) {
		((EditText) editor.getView().findViewById(R.id.homepage)).setText(text);
		editor.getRightButton().performClick();
		closed(editor);
	}

	static void tap(GridView grid, int position) {
		// The id passed equals the position, and the clicked view is a fresh one from the adapter.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}
}
