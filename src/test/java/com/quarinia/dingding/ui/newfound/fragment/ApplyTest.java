/*
 * Fills the apply forms reached from the dashboard fragment — personal identity, company identity
 * and advertisement — and also checks the user-guide page. Each test starts from
 * `dashboardOfNewUser`, which registers this instance's phone, starts a new process, signs in and
 * returns the dashboard fragment. Photo dialogs are answered with `choose`, and each real `pick`
 * follows a cancelled one (`pickGone`). Results are read back from the profile row's icon
 * (`applied`), from toasts, or from the system message list. `type`, `click` and `submit` act on
 * views by id or by the list's footer.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import static com.quarinia.dingding.AppRun.imService;
import static com.quarinia.dingding.AppRun.newProcess;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.signIn;
import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.choose;
import static com.quarinia.dingding.Screens.closed;
import static com.quarinia.dingding.Screens.dashboard;
import static com.quarinia.dingding.Screens.input;
import static com.quarinia.dingding.Screens.newPhone;
import static com.quarinia.dingding.Screens.open;
import static com.quarinia.dingding.Screens.pick;
import static com.quarinia.dingding.Screens.pickGone;
import static com.quarinia.dingding.Screens.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.ui.im.SystemMessageListActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.ui.userinfo.fragment.UserInfoFragment;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

	/**
	 * From the dashboard: personal identity with a picked photo replaced by one taken with the camera
	 * and viewed; the dashboard shows it applied and the result arrives as a 1001 "auth" notice.
	 */
	@Test
	public void appliesForPersonalIdentity() throws Exception {
		// True also starts the IM service, which the test needs for the 1001 "auth" notice to
		// arrive as a system message.
		NewFoundFragment dash = dashboardOfNewUser(true);
		FragmentActivity found = dash.getActivity();
		profileRow(dash).findViewById(R.id.applying_iv).performClick();
		View form = open(found, SelfApplyFragment.class).getView();
		type(form, new int[] { R.id.apply_self_true_name_et, R.id.apply_self_work_office_et, R.id.apply_self_work_job_et,
				R.id.apply_self_phone_et }, "丁一", "丁丁科技", "工程师", phone);
		form.<CompoundButton> findViewById(R.id.apply_self_girl_rb).setChecked(true);
		click(form, R.id.apply_self_id_card_iv);
		choose(1);
		pickGone(found);
		click(form, R.id.apply_self_id_card_iv);
		choose(1);
		pick(found, 0xff8888ff);
		waitFor(() -> form.findViewById(R.id.apply_self_id_card_add).getVisibility() == View.VISIBLE, 10000);
		// External storage must be mounted for the camera path. The toast count is taken before
		// the click, so the wait detects the toast that comes after the photo is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int toasts = ShadowToast.shownToastCount();
		click(form, R.id.apply_self_id_card_add);
		choose(0);
		take(found, 0xff88ff88);
		waitFor(() -> ShadowToast.shownToastCount() > toasts, 10000);
		click(form, R.id.apply_self_id_card_iv);
		PhotoViewer viewer = next(PhotoViewer.class);
		// The viewer is expected to get a server path under `files/3/`, showing the image was
		// uploaded, and then to load a drawable from it.
		assertTrue(viewer.getIntent().getStringExtra("imgurl").startsWith("files/3/"));
		waitFor(() -> viewer.<ImageView> findViewById(R.id.photo_viewer_iv).getDrawable() != null, 10000);

		click(form, R.id.apply_self_bt);
		waitFor(() -> applied(dash), 10000);
		// The system message is awaited before the list screen is built, because the list reads
		// recent messages when it is created. Row 0 is built fresh from the adapter.
		waitFor(() -> !MessageManager.getInstance(found).getRecentSystemMsg().isEmpty(), 10000);
		SystemMessageListActivity messages = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		ListView list = messages.findViewById(R.id.messageLv);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("认证申请 您的个人身份认证已通过审核",
				row.<TextView> findViewById(R.id.title).getText() + " " + row.<TextView> findViewById(R.id.des).getText());
	}

	/** An organisation (type chosen in the own profile) applies for company identity; refused without the licence. */
	@Test
	public void appliesForCompanyIdentity() throws Exception {
		NewFoundFragment dash = dashboardOfNewUser(false);
		FragmentActivity found = dash.getActivity();
		dash.showUserInfoFragment(false);
		UserInfoFragment info = open(found, UserInfoFragment.class);
		MenuListView rows = info.getView().findViewById(R.id.menu_lsv);
		// Child (0, 1) showing the phone means the profile has loaded. Child 6 of group 0 is the
		// user type; `choose(1)` takes its second option, and the right button saves it.
		waitFor(() -> phone.equals(String.valueOf(((MenuItem) rows.getExpandableListAdapter().getChild(0, 1)).getSub())), 10000);
		info.onChildClick(rows, null, 0, 6, 6); // the user type
		choose(1);
		info.getRightButton().performClick();
		closed(info);
		// Office type 2 is what makes the applying icon open the company form instead of the
		// personal one.
		waitFor(() -> LoginUtils.getOfficeType(found) == 2, 10000);

		profileRow(dash).findViewById(R.id.applying_iv).performClick();
		View form = open(found, CompanyApplyFragment.class).getView();
		type(form, new int[] { R.id.apply_company_name_et, R.id.apply_company_address_et, R.id.apply_company_contact_name_et,
				R.id.apply_company_phone_et }, "丁丁科技有限公司", "广州市天河区", "丁二", phone);
		click(form, R.id.apply_company_id_card_iv);
		choose(1);
		pickGone(found);
		click(form, R.id.apply_company_id_card_iv);
		choose(1);
		pick(found, 0xffff8888);
		waitFor(() -> form.findViewById(R.id.apply_company_id_card_iv_add).getVisibility() == View.VISIBLE, 10000);
		click(form, R.id.apply_company_bt);
		// Submitting with only the identity photo is refused with the licence toast, and the form
		// stays open.
		assertEquals("请上传营业执照照片", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(form, R.id.apply_company_license_iv);
		choose(0);
		take(found, 0xffffff88);
		waitFor(() -> form.findViewById(R.id.apply_company_license_iv_add).getVisibility() == View.VISIBLE, 10000);
		click(form, R.id.apply_company_bt);
		waitFor(() -> applied(dash), 10000);
	}

	/** An advertisement with a name, text, phone, a range in km, ages, sex, receivers and an image is accepted. */
	@Test
	public void appliesForAnAdvertisement() throws Exception {
		NewFoundFragment dash = dashboardOfNewUser(false);
		FragmentActivity found = dash.getActivity();
		// Group 1, child 1 of the dashboard menu opens the advertisement form.
		dash.onChildClick(null, null, 1, 1, 1);
		AdvertisementApplyFragment ad = open(found, AdvertisementApplyFragment.class);
		MenuListView list = ad.getView().findViewById(R.id.menu_lsv);
		ExpandableListAdapter rows = list.getExpandableListAdapter();
		// Row 4's range checkbox is turned on while no range value exists yet.
		rows.getChildView(0, 4, false, null, list).findViewById(R.id.range_cb).performClick();
		// a range asked for but not given yet is refused, not sent
		submit(list);
		assertEquals("您输入的广告申请信息有错误，请核实", ShadowToast.getTextOfLatestToast());
		// Entries line up with child rows 0 to 6. Null skips row 1 and row 4 (the checkbox row),
		// and "5" typed into row 5 is expected to show as "5 km".
		String[] texts = { "丁丁咖啡", null, "咖啡 甜点", "新店开业八折", null, "5", phone };
		for (int i = 0; i < texts.length; i++)
			if (texts[i] != null) {
				ad.onChildClick(list, null, 0, i, i);
				input(texts[i]);
			}
		assertEquals("5 km", ((MenuItem) rows.getChild(0, 5)).getSub().toString());
		// Rows 8, 9 and 10 are built fresh and set directly: the keyword receivers, the female
		// option, and ages 18 to 35. Row 7 holds the image button.
		rows.getChildView(0, 8, false, null, list).<CompoundButton> findViewById(R.id.ad_receiver_keywords_rb).setChecked(true);
		rows.getChildView(0, 9, false, null, list).<CompoundButton> findViewById(R.id.radioFemale).setChecked(true);
		View ages = rows.getChildView(0, 10, false, null, list);
		ages.<EditText> findViewById(R.id.start_age_et).setText("18");
		ages.<EditText> findViewById(R.id.end_age_et).setText("35");
		rows.getChildView(0, 7, false, null, list).findViewById(R.id.upload_id_card_iv).performClick();
		choose(1);
		pickGone(found);
		rows.getChildView(0, 7, false, null, list).findViewById(R.id.upload_id_card_iv).performClick();
		choose(1);
		pick(found, 0xff88ffff);
		// The upload toast must appear before submit, so the form is sent with the image already
		// on the server.
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		submit(list);
		closed(ad);
		assertEquals("广告申请成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The user guide shows the page the API server holds. */
	@Test
	public void showsTheUserGuide() throws Exception {
		NewFoundFragment dash = dashboardOfNewUser(false);
		// Group 1, child 2 opens the guide. Its URL must be the file server plus `guide.html`, and
		// the page fetched from it must contain the expected heading text.
		dash.onChildClick(null, null, 1, 2, 2);
		UseHelpFragment help = open(dash.getActivity(), UseHelpFragment.class);
		String url = shadowOf(help.getView().<WebView> findViewById(R.id.helpActivity_webview_id)).getLastLoadedUrl();
		assertEquals(LoginUtils.getFileserver(help.getContext()) + "guide.html", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("用户指南"));
	}

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own number from
	 * `newPhone`.
	 */
	private final String phone = newPhone();

	/** Registers a new user, signs in (with the IM service the main screen starts) and opens the dashboard. */
	NewFoundFragment dashboardOfNewUser(boolean im) throws Exception {
		register(phone, "secret12");
		// a new process: no IM connection or local stores left from the tests before
		newProcess();
		MainActivity main = signIn(phone, "secret12");
		if (im)
			imService();
		return dashboard(main);
	}

	/** The dashboard's profile row as its list shows it now. */
	static View profileRow(NewFoundFragment dash) {
		MenuListView list = dash.getView().findViewById(R.id.menu_lsv);
		// A null `convertView` makes the adapter build the row from its data now, rather than
		// returning a row laid out earlier.
		return list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
	}

	static boolean applied(NewFoundFragment dash) {
		ImageView state = profileRow(dash).findViewById(R.id.applying_iv);
		// The state is read from the resource id the icon's drawable was created from.
		return shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.newfound_have_applied;
	}

	/** Clicks the form's button under the list. */
	static void submit(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(1).performClick();
	}

	static void type(View form, int[] ids, String... texts) {
		// `ids[i]` is paired with `texts[i]`, so `texts` needs at least as many entries as `ids`.
		for (int i = 0; i < ids.length; i++)
			form.<EditText> findViewById(ids[i]).setText(texts[i]);
	}

	static void click(View form, int id) {
		form.findViewById(id).performClick();
	}
}
