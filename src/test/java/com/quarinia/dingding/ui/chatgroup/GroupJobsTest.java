/*
 * Drives the app's group features under Robolectric against a running API server and IM server. A
 * second party acts through plain API posts and separate XMPP connections. Each test signs a phone
 * number in through the app's screens and sets up groups and memberships for the other side
 * through the API. It then clicks through the chat list, search, create, my-groups and detail
 * screens and checks both what they show and what the server reports. Group names end with the
 * current time in milliseconds, so a search for one matches only the group this run made.
 */
package com.quarinia.dingding.ui.chatgroup;

import static com.quarinia.dingding.AppRun.apiLogIn;
import static com.quarinia.dingding.AppRun.clickChild;
import static com.quarinia.dingding.AppRun.imLogIn;
import static com.quarinia.dingding.AppRun.imService;
import static com.quarinia.dingding.AppRun.newProcess;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.post;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.signIn;
import static com.quarinia.dingding.AppRun.waitFor;
import static com.quarinia.dingding.Screens.dashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.db.SearchSuggestionDingDingProvider;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.ui.chatgroup.fragment.ChatGroupDetailFragment;
import com.quarinia.dingding.ui.chatgroup.fragment.ChatingGroupFragment;
import com.quarinia.dingding.ui.chatgroup.fragment.NewChatGroupFragment;
import com.quarinia.dingding.ui.chatgroup.fragment.SearchChatGroupFragment;
import com.quarinia.dingding.ui.im.IMChatListActivity;
import com.quarinia.dingding.ui.im.ImRun;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.newfound.fragment.JoinGroupFragment;
import com.quarinia.dingding.ui.newfound.fragment.NewFoundFragment;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.SearchView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Groups: create, search and apply, my groups, group chat, detail (update, exit, disband). */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * Each connection opened by im() is added here so tearDown can disconnect it, even when a test
	 * fails halfway.
	 */
	private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

	/**
	 * JUnit runs this after every test, passed or failed, so the extra connections are closed
	 * before the next test starts.
	 */
	@After
	public void tearDown() throws Exception {
		for (XMPPConnection c : others)
			c.disconnect();
		// the app's one IM connection outlives the test's application: the next test logs in anew
		newProcess();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Posts to the API stand-in with a user's token, as that user's other client would. */
	static JSONObject api(String[] user, String path, String json) throws Exception {
		// user[1] is the token half of the pair apiUser and appUser build; user[0] is the id.
		return post(user[1], path, json);
	}

	/** Registers and logs in through the API: {userid, token}. */
	static String[] apiUser(String phone) throws Exception {
		JSONObject d = apiLogIn(phone);
		// The order matters: api() reads index 1 as the token, while im() and join() read index 0
		// as the user id.
		return new String[] { d.getString("userid"), d.getString("token") };
	}

	/** The app's user as the API knows it, once signed in. */
	static String[] appUser() {
		// Both values are read from what the app stored at sign-in, so this is valid only after
		// signIn or online.
		return new String[] { LoginUtils.getUserId(app()), LoginUtils.getUserToken(app()) };
	}

	/** Signs in, waits for the IM login and starts the IM service the main screen asks for. */
	static MainActivity online(String phone) throws Exception {
		// Both calls use the same password, so signIn logs in to the account registered here.
		register(phone, "secret12");
		MainActivity main = signIn(phone, "secret12");
		imService();
		return main;
	}

	/** Another client of the user on the IM server. */
	XMPPConnection im(String[] user) throws Exception {
		// Passes the id and the token, giving the user a connection apart from the app's own.
		XMPPConnection c = imLogIn(user[0], user[1]);
		others.add(c);
		return c;
	}

	/** A group the owner makes through the API: its id. */
	static long group(String[] owner, String name) throws Exception {
		// The body is built by concatenation, so the name must not hold a quote or backslash. The
		// new group's id comes back under data.groupid.
		return api(owner, "/group/create", "{\"groupname\":\"" + name + "\",\"description\":\"周末爬山\"}")
				.getJSONObject("data").getLong("groupid");
	}

	/** The member applies and the owner approves, both through the API. */
	static void join(String[] owner, String[] member, long gid) throws Exception {
		// Apply is posted before approve; the apply's reason is an empty string.
		api(member, "/group/join_apply", "{\"groupid\":" + gid + ",\"reason\":\"\"}");
		api(owner, "/group/approve_join_apply", "{\"groupid\":" + gid + ",\"userid\":\"" + member[0] + "\"}");
	}

	static JSONObject detail(String[] user, long gid) throws Exception {
		return api(user, "/group/get_detail", "{\"groupid\":" + gid + "}");
	}

	/** Answers the activity the screen started last (for a result) with RESULT_OK and data. */
	static void answer(Activity activity, Intent data) {
		// Takes the latest intent started for a result and feeds RESULT_OK back through
		// onActivityResult with that same request.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
	}

	/** Picks "local picture" in the dialog the click opened and answers the gallery with a PNG file. */
	static String pickPicture(Activity activity, View button) throws Exception {
		button.performClick();
		// Item 1 of the latest dialog is chosen before the gallery is answered, since answer()
		// reads the request that item started.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// An 8 by 8 ARGB PNG in the cache dir gives the screen a real file behind the Uri it gets
		// back.
		File png = new File(activity.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		answer(activity, new Intent().setData(Uri.fromFile(png)));
		return png.getPath();
	}

	/** From the main screen to the chat list, whose title bar holds search (right) and create. */
	static IMChatListActivity chatList(MainActivity main) {
		// btn_left_base on the main screen opens the chat list.
		main.findViewById(R.id.btn_left_base).performClick();
		IMChatListActivity list = next(IMChatListActivity.class);
		// The fragment attaches after the activity starts, so callers wait for it before reaching
		// into its views.
		waitFor(() -> shown(list, IMChatListFragment.class) != null, 5000);
		return list;
	}

	/** The group opened from its row in the chat list: the group chat. */
	static ChatingGroupActivity groupChat(MainActivity main, long gid) {
		IMChatListActivity list = chatList(main);
		ExpandableListView groups = list.findViewById(R.id.menu_lsv);
		MGFAdapter rows = (MGFAdapter) groups.getExpandableListAdapter();
		// Group index 2 is where ImRun.find looks for the row carrying the group id; the wait ends
		// once that group has more than one child.
		waitFor(() -> rows.getChildrenCount(2) > 1, 10000);
		clickChild(groups, 2, ImRun.find(rows, 2, String.valueOf(gid)));
		ChatingGroupActivity chat = next(ChatingGroupActivity.class);
		waitFor(() -> shown(chat, ChatingGroupFragment.class) != null, 5000);
		return chat;
	}

	/** The detail the group chat's right button opens, once loaded. */
	static View detailOf(ChatingGroupActivity chat) {
		// The chat's right title button opens the detail fragment in the same activity.
		shown(chat, ChatingGroupFragment.class).getRightButton().performClick();
		waitFor(() -> shown(chat, ChatGroupDetailFragment.class) != null, 5000);
		View v = shown(chat, ChatGroupDetailFragment.class).getView();
		// The exit button turning visible is what marks the detail as loaded; the tests then read
		// its texts and use that button.
		waitFor(() -> v.findViewById(R.id.group_detail_exit_bt).getVisibility() == View.VISIBLE, 10000);
		return v;
	}

	/** The next message with a body the room sends (skips the subject). */
	static JSONObject said(MultiUserChat room) throws Exception {
		// Waits up to 10 s for each message. A message with a null body, such as the subject, is
		// skipped and the loop waits again.
		for (Message m = room.nextMessage(10000);; m = room.nextMessage(10000))
			if (m.getBody() != null)
				return new JSONObject(m.getBody());
	}

	static String text(View root, int id) {
		// Casts to TextView, so the id must name a TextView or a subclass such as EditText.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** "My groups" from the new-found menu: the list once loaded. */
	static ListView myGroups(MainActivity main) {
		NewFoundFragment dash = dashboard(main);
		FragmentActivity found = dash.getActivity();
		// Child 0 of group 1 in the new-found menu opens My groups.
		clickChild(dash.getView().findViewById(R.id.menu_lsv), 1, 0);
		waitFor(() -> shown(found, JoinGroupFragment.class) != null, 5000);
		ListView list = shown(found, JoinGroupFragment.class).getView().findViewById(R.id.nearLv);
		// More than two items: with the header at row 0 and the last child skipped by row(), this
		// means at least one group row.
		waitFor(() -> list.getAdapter().getCount() > 2, 10000);
		return list;
	}

	/** The list position of the row showing the group's name (row 0 is the refresh header). */
	static int row(ListView list, String name) {
		// Scans visible children only, from 1 to the one before last, so the header and the last
		// child are never matched and a row scrolled off screen is not found. Example: with 4
		// children, i takes 1 and 2.
		for (int i = 1; i < list.getChildCount() - 1; i++)
			if (name.equals(text(list.getChildAt(i), R.id.group_item_name_tv)))
				return i;
		// -1 when no visible row shows the name.
		return -1;
	}

	static SearchChatGroupFragment search(MainActivity main, String key) {
		IMChatListActivity list = chatList(main);
		// The right title button on the chat list opens the search screen.
		shown(list, IMChatListFragment.class).getRightButton().performClick();
		waitFor(() -> shown(list, SearchChatGroupFragment.class) != null, 5000);
		SearchChatGroupFragment search = shown(list, SearchChatGroupFragment.class);
		((SearchView) search.getView().findViewById(R.id.search_view)).setQuery(key);
		// Returns right after the click; callers wait for the result list or the no-result text
		// themselves.
		search.getView().findViewById(R.id.search_bt).performClick();
		return search;
	}

	/** Signs in and opens the create screen with the chat list's title bar button beside search. */
	static NewChatGroupFragment createScreen(String phone) throws Exception {
		register(phone, "secret12");
		IMChatListActivity list = chatList(signIn(phone, "secret12"));
		ViewGroup bar = shown(list, IMChatListFragment.class).getTitleBarView();
		// Reached by position rather than by id: the child before the last one in the title bar.
		bar.getChildAt(bar.getChildCount() - 2).performClick();
		waitFor(() -> shown(list, NewChatGroupFragment.class) != null, 5000);
		return shown(list, NewChatGroupFragment.class);
	}

	/** The search's one result row, for the group's name. */
	static View found(MainActivity main, String name) {
		ListView results = search(main, name).getView().findViewById(R.id.lsv_result);
		// Exactly one child, since the name carries this run's time and no other group matches it.
		waitFor(() -> results.getChildCount() == 1, 10000);
		return results.getChildAt(0);
	}

	@Test
	public void createsAGroupWithAnAvatar() throws Exception {
		NewChatGroupFragment screen = createScreen("13906000001");
		IMChatListActivity list = (IMChatListActivity) screen.getActivity();
		View create = screen.getView();
		// The gallery reply goes to the screen first. The next answer replies to whatever request
		// the screen started after it, with a bitmap under the data extra.
		pickPicture(list, create.findViewById(R.id.group_icon_iv));
		answer(list, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Waits for the activity's shadow to report RESULT_OK as its result code before the form
		// is filled in.
		waitFor(() -> shadowOf(list).getResultCode() == Activity.RESULT_OK, 10000);
		String name = "读书会" + System.currentTimeMillis();
		((EditText) create.findViewById(R.id.group_name_et)).setText(name);
		((EditText) create.findViewById(R.id.group_intro_et)).setText("每周读一本书");
		create.findViewById(R.id.create_group_bt).performClick();
		// The create fragment leaving the screen marks the create as done.
		waitFor(() -> shown(list, NewChatGroupFragment.class) == null, 10000);
		// Looked up as another user through the API, so the check does not rest on the app's own
		// view of the group.
		JSONObject found = api(apiUser("13906000002"), "/group/queryname", "{\"keyword\":\"" + name + "\"}")
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("每周读一本书", found.getString("description"));
		assertTrue(found.getString("groupavatar").startsWith("files/2/"));
	}

	@Test
	public void findsAppliesIsApprovedAndSeesItInMyGroups() throws Exception {
		String[] owner = apiUser("13906000003");
		// The collector is made before the apply, so the normal-type notice the owner receives is
		// not missed.
		PacketCollector notices = im(owner).createPacketCollector(new MessageTypeFilter(Message.Type.normal));
		String name = "登山队" + System.currentTimeMillis();
		long gid = group(owner, name);
		MainActivity main = online("13906000004");
		found(main, name).findViewById(R.id.group_item_apply_join_bt).performClick();
		// This toast text is the app's confirmation that the application went out.
		waitFor(() -> "申请加入群已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// Waits up to 10 s. The body is JSON whose mtype is joingroup, with the group id under
		// body.gid.
		JSONObject apply = new JSONObject(((Message) notices.nextResult(10000)).getBody());
		assertEquals("joingroup", apply.getString("mtype"));
		assertEquals(gid, apply.getJSONObject("body").getLong("gid"));
		api(owner, "/group/approve_join_apply", "{\"groupid\":" + gid + ",\"userid\":\"" + appUser()[0] + "\"}");
		// The broadcast list is copied first, so a broadcast sent during the scan does not change
		// the list being streamed. The wait ends at a system.newmessage broadcast whose IMMessage
		// has type groupok.
		waitFor(() -> new ArrayList<Intent>(shadowOf(app()).getBroadcastIntents()).stream().anyMatch(i -> "system.newmessage".equals(i.getAction())
				&& "groupok".equals(((IMMessage) i.getSerializableExtra("immessage.key")).getmType())), 10000);

		// Greater than 0, because 0 is the header row and -1 means not found.
		assertTrue(row(myGroups(main), name) > 0);
	}

	/** The new-message broadcasts of the group chat, as the app sent them. */
	static List<Intent> groupBroadcasts() {
		List<Intent> sent = new ArrayList<Intent>();
		// Copied for the same reason as in the apply test, then filtered to the group.newmessage
		// action.
		for (Intent i : new ArrayList<Intent>(shadowOf(app()).getBroadcastIntents()))
			if ("group.newmessage".equals(i.getAction()))
				sent.add(i);
		return sent;
	}

	@Test
	public void chatsInTheGroupBothWaysWithTextAndImages() throws Exception {
		String[] owner = apiUser("13906000005");
		long gid = group(owner, "聊天群" + System.currentTimeMillis());
		// A second group lets the test check that a message to one group shows only in that
		// group's chat.
		long other = group(owner, "别的群" + System.currentTimeMillis());
		MainActivity main = online("13906000006");
		// The app user joins both groups.
		join(owner, appUser(), gid);
		join(owner, appUser(), other);
		XMPPConnection ownerIm = im(owner);
		// The room address is the group id at the group chat service name the app stored.
		MultiUserChat room = new MultiUserChat(ownerIm, gid + "@" + LoginUtils.getGroupchatsid(app()));
		// Joins with the owner's id as nickname, so this connection receives what the app says in
		// the room.
		room.join(owner[0]);
		MultiUserChat otherRoom = new MultiUserChat(ownerIm, other + "@" + LoginUtils.getGroupchatsid(app()));
		otherRoom.join(owner[0]);
		// the other group's chat was opened before: the app is in its room too
		ListView otherList = groupChat(main, other).findViewById(R.id.chat_list);
		ChatingGroupActivity chat = groupChat(main, gid);

		((EditText) chat.findViewById(R.id.chat_content)).setText("大家好");
		// said() reads the first message with a body that the owner's room connection receives.
		chat.findViewById(R.id.sendButton).performClick();
		JSONObject got = said(room);
		assertEquals("大家好", got.getJSONObject("body").getString("content"));
		// Here voiceOrTextButton opens the picture dialog. The picked file's path is then answered
		// as EXTRA_OUTPUT for the request that followed.
		String path = pickPicture(chat, chat.findViewById(R.id.voiceOrTextButton));
		answer(chat, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, path));
		ListView list = chat.findViewById(R.id.chat_list);
		// Two rows: the text and the image the app sent.
		waitFor(() -> list.getAdapter().getCount() == 2, 10000);
		got = said(room);
		assertEquals("image", got.getString("mtype"));
		assertTrue(got.getJSONObject("body").getString("url").startsWith("files/5/"));
		// the gallery and the preview paused the screen and resumed it
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);

		// Each message is JSON with mtype, time, title and body, and the sender's user object sits
		// inside body.
		room.sendMessage("{\"mtype\":\"text\",\"time\":\"1\",\"title\":\"聊天群\",\"body\":{\"content\":\"欢迎\","
				+ "\"user\":{\"uid\":" + owner[0] + ",\"nick\":\"群主\",\"avatar\":\"\",\"gender\":1}}}");
		room.sendMessage("{\"mtype\":\"image\",\"time\":\"2\",\"title\":\"聊天群\",\"body\":{\"url\":\"files/5/x.png\","
				+ "\"user\":{\"uid\":" + owner[0] + ",\"nick\":\"群主\",\"avatar\":\"\",\"gender\":1}}}");
		ListAdapter shows = list.getAdapter();
		// Waits until the received image is the last row; it was sent after the text, so the text
		// is shown by then too.
		waitFor(() -> "files/5/x.png".equals(((IMMessage) shows.getItem(shows.getCount() - 1)).getContent()), 10000);
		// 4 rows: the two the app sent and the two it received.
		assertEquals(4, shows.getCount());
		assertEquals("欢迎", ((IMMessage) shows.getItem(2)).getContent());
		// the other group's message shows in its chat alone; the app's broadcasts stay in the app
		otherRoom.sendMessage("{\"mtype\":\"text\",\"time\":\"3\",\"title\":\"别的群\",\"body\":{\"content\":\"别处\","
				+ "\"user\":{\"uid\":" + owner[0] + ",\"nick\":\"群主\",\"avatar\":\"\",\"gender\":1}}}");
		ListAdapter others = otherList.getAdapter();
		// The count check avoids getItem(-1) while the list is still empty.
		waitFor(() -> others.getCount() > 0 && "别处".equals(((IMMessage) others.getItem(others.getCount() - 1)).getContent()), 10000);
		assertEquals(1, others.getCount());
		// Still 4, so the other room's message did not reach this chat.
		assertEquals(4, shows.getCount());
		for (Intent sent : groupBroadcasts())
			assertEquals(app().getPackageName(), sent.getPackage());
		// kept: the received ones are in the store
		assertEquals(4, MessageManager.getInstance(app())
				.getGroupMessageListByFrom(gid + "@" + LoginUtils.getGroupchatsid(app()), 1, 10).size());
	}

	@Test
	public void ownerUpdatesTheIntroThenDisbands() throws Exception {
		// Here the app user is the owner and the API user is the member.
		MainActivity main = online("13906000007");
		String[] owner = appUser(), member = apiUser("13906000008");
		long gid = group(owner, "球队" + System.currentTimeMillis());
		join(owner, member, gid);
		ChatingGroupActivity chat = groupChat(main, gid);
		View detail = detailOf(chat);
		ChatGroupDetailFragment f = shown(chat, ChatGroupDetailFragment.class);
		// The first right-button click lets the intro be edited in group_detail_intro_tv2; the
		// second click sends it.
		f.getRightButton().performClick();
		((EditText) detail.findViewById(R.id.group_detail_intro_tv2)).setText("周三踢球");
		f.getRightButton().performClick();
		// The detail closing marks the save as finished; the member then reads the new description
		// from the server.
		waitFor(() -> shown(chat, ChatGroupDetailFragment.class) == null, 10000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周三踢球", detail(member, gid).getJSONObject("data").getString("description"));

		// A fresh detail is opened. For the owner, the exit button brings up a confirm dialog, and
		// its positive button disbands the group.
		detailOf(chat).findViewById(R.id.group_detail_exit_bt).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(chat::isFinishing, 10000);
		// Once the group is disbanded, get_detail answers with a message instead of data.
		assertEquals("群不存在", detail(member, gid).getString("message"));
	}

	@Test
	public void memberSeesTheIntroAndExits() throws Exception {
		String[] owner = apiUser("13906000009");
		String name = "合唱团" + System.currentTimeMillis();
		long gid = group(owner, name);
		MainActivity main = online("13906000010");
		join(owner, appUser(), gid);
		// Updated through the API after the join, so the app sees the new intro only by loading
		// the detail.
		api(owner, "/group/update", "{\"groupid\":" + gid + ",\"description\":\"周五排练\"}");
		ListView mine = myGroups(main);
		int row = row(mine, name);
		// The row's view and its position are both passed; the id is 0.
		mine.performItemClick(mine.getChildAt(row), row, 0);
		ChatingGroupActivity chat = next(ChatingGroupActivity.class);
		View detail = detailOf(chat);
		assertEquals("周五排练", text(detail, R.id.group_detail_intro_tv));
		assertEquals(name, text(detail, R.id.group_detail_name_tv));
		// No dialog is answered here: for a member, the click alone ends in the chat finishing.
		detail.findViewById(R.id.group_detail_exit_bt).performClick();
		waitFor(chat::isFinishing, 10000);
		assertEquals("退群成功！", ShadowToast.getTextOfLatestToast());
		// Searches the raw detail JSON for the app user's id as a userid entry.
		assertFalse(detail(owner, gid).toString().contains("\"userid\":\"" + appUser()[0] + "\""));
	}

	@Test
	public void searchShowsNoResultAndKeepsItsHistory() throws Exception {
		register("13906000011", "secret12");
		String key = "无此群" + System.currentTimeMillis();
		SearchChatGroupFragment search = search(signIn("13906000011", "secret12"), key);
		View v = search.getView();
		// tv_result turning visible marks a search that found nothing.
		waitFor(() -> v.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE, 10000);
		SearchView box = v.findViewById(R.id.search_view);
		ListView history = v.findViewById(R.id.lsv_history);
		// Clearing the query brings back the history list, whose first item is the key just
		// searched.
		box.setQuery("");
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(key, history.getItemAtPosition(0));
		// Clicking history item 0 puts it back in the box and runs the search again, so the result
		// list shows.
		history.performItemClick(null, 0, 0);
		assertEquals(key, box.getQuery());
		assertEquals(View.VISIBLE, v.findViewById(R.id.lsv_result).getVisibility());
		box.setQuery("");
		history.performItemClick(null, 1, 0); // the footer: clear the history
		// A non-empty query filters the history; after the clear, only the footer is left.
		box.setQuery("无此");
		assertEquals(1, history.getCount()); // the footer alone
	}

	@Test
	public void aNonMemberAppliesFromTheDetailAndCannotApplyOnceIn() throws Exception {
		String[] owner = apiUser("13906000012");
		String name = "棋社" + System.currentTimeMillis();
		long gid = group(owner, name);
		register("13906000013", "secret12");
		View row = found(signIn("13906000013", "secret12"), name);
		// The result's icon, not its apply button, opens the detail page for a non-member.
		row.findViewById(R.id.group_item_iv).performClick();
		ChatingGroupDetailActivity page = next(ChatingGroupDetailActivity.class);
		waitFor(() -> shown(page, ChatGroupDetailFragment.class) != null, 5000);
		View detail = shown(page, ChatGroupDetailFragment.class).getView();
		waitFor(() -> detail.findViewById(R.id.group_detail_exit_bt).getVisibility() == View.VISIBLE, 10000);
		// For a non-member the member row is GONE, and the exit button reads as apply and sends an
		// application.
		assertEquals(View.GONE, detail.findViewById(R.id.tr_member).getVisibility());
		assertEquals("申请加入", text(detail, R.id.group_detail_exit_bt));
		detail.findViewById(R.id.group_detail_exit_bt).performClick();
		waitFor(() -> "申请加入群已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);

		api(owner, "/group/approve_join_apply", "{\"groupid\":" + gid + ",\"userid\":\"" + appUser()[0] + "\"}");
		// The same result row's apply button is clicked again. The user is a member now, so the
		// app answers with a toast instead of applying.
		row.findViewById(R.id.group_item_apply_join_bt).performClick();
		waitFor(() -> "你已在该群中".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void theIntroStopsAt100Characters() throws Exception {
		EditText intro = createScreen("13906000014").getView().findViewById(R.id.group_intro_et);
		// 100 copies of one character, made by replacing each '\0' in a zero-filled char array.
		intro.setText(new String(new char[100]).replace('\0', '书'));
		// The cursor goes to the end, so append tries to add a 101st character.
		intro.setSelection(100);
		intro.append("!");
		// The input keeps only 100 characters and shows the limit toast.
		assertEquals(100, intro.length());
		assertEquals("群简介最多不超过100字", ShadowToast.getTextOfLatestToast());
	}

	/** Each look-up of the search history closes its cursor. */
	@Test
	public void historyLookupsCloseTheirCursors() {
		// Registers Kept for the provider's authority, so the history look-ups go through its
		// query override.
		Robolectric.setupContentProvider(Kept.class, SearchSuggestionDingDingProvider.AUTHORITY);
		new SearchSuggestionDingDingProvider(app()).addRecord("登山");
		// One addRecord makes exactly one query here.
		assertEquals(1, Kept.cursors.size());
		assertTrue(Kept.cursors.get(0).isClosed());
	}

	/** The history's provider, keeping the cursors it hands out. */
	public static class Kept extends SearchSuggestionDingDingProvider {
		/**
		 * Static, so the test can read what the provider instance Robolectric built collected.
		 * Nothing clears it, so a later use in the same class load would add to the same list.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each cursor is recorded before it is returned, so the test can check afterwards that
			// the caller closed it.
			Cursor c = super.query(uri, projection, selection, args, order);
			cursors.add(c);
			return c;
		}
	}
}
