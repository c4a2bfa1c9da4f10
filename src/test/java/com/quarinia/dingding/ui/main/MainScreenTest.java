package com.quarinia.dingding.ui.main;

import static com.quarinia.dingding.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.Screens;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.ui.im.IMChatListActivity;
import com.quarinia.dingding.ui.main.adapter.KeyWordAdapter;
import com.quarinia.dingding.ui.main.adapter.MainAdapter;
import com.quarinia.dingding.ui.main.adapter.SpeakAdapter;
import com.quarinia.dingding.ui.main.fragment.KeyWordMatchFragment;
import com.quarinia.dingding.ui.main.fragment.MainFragment;
import com.quarinia.dingding.ui.main.fragment.SendMatchFragment;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.menu.RightSliderLayout;
import com.refreshlistview.XListSwipeListView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** As after a new start of the app: no IM connection, no user's local stores open. */
	@Before
	public void freshProcess() throws Exception {
		newProcess();
	}

	/** Registers a second user on the API stand-in; returns its log-in answer {userid, token}. */
	static JSONObject other(String phone, String profile) throws Exception {
		JSONObject u = apiLogIn(phone);
		if (profile != null)
			as(u, "/user/improve_personinfo", profile);
		return u;
	}

	/** Posts to the API stand-in as the user (its token), as another client would. */
	static JSONObject as(JSONObject user, String path, String json) throws Exception {
		return post(user.getString("token"), path, json);
	}

	/** Connects the user to the IM server as the user's own IM client would (available). */
	static XMPPConnection online(JSONObject user) throws Exception {
		return imLogIn(user.getString("userid"), user.getString("token"));
	}

	/** Sends a chat as the user's own IM client would. */
	static void chat(JSONObject from, String to, String body) throws Exception {
		XMPPConnection x = online(from);
		Message m = new Message(to + "@" + Contants.IM_DOMAIN, Message.Type.chat);
		m.setBody(body);
		x.sendPacket(m);
		Thread.sleep(500);
		x.disconnect();
	}

	/** Signs in from the launcher and starts the IM service the main screen asks for. */
	static MainFragment main(String phone) {
		MainActivity main = signIn(phone, "secret12");
		waitFor(() -> shown(main, MainFragment.class) != null, 5000);
		imService().startCommand(0, 1);
		return shown(main, MainFragment.class);
	}

	/** The list position of the first row showing text (nickname or in the content), or -1. */
	static int at(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView content = row.findViewById(R.id.speak_content_tv), nick = row.findViewById(R.id.speak_nickname_tv);
			if (content != null && (content.getText().toString().contains(text) || nick.getText().toString().equals(text)))
				return i;
		}
		return -1;
	}

	static View row(ListView list, String text) {
		return list.getAdapter().getView(at(list, text), null, list);
	}

	/** Picks a kind and a keyword mark in the pop-up: the mark starts the text. */
	static void mark(MainFragment f, int kind, String mark) {
		f.getView().findViewById(kind).performClick();
		PopupWindow marks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(marks.getContentView(), mark).performClick();
		assertFalse(marks.isShowing());
		assertEquals(mark + "/", ((EditText) f.getView().findViewById(R.id.main_add_conent_et)).getText().toString());
	}

	/** Adds text after the mark, sends; returns the match list shown. */
	static ListView send(MainFragment f, String text) {
		((EditText) f.getView().findViewById(R.id.main_add_conent_et)).append(text);
		f.getView().findViewById(R.id.main_send_bt).performClick();
		waitFor(() -> shown(f.getActivity(), SendMatchFragment.class) != null, 10000);
		return shown(f.getActivity(), SendMatchFragment.class).getView().findViewById(R.id.friend_list_view);
	}

	/** Pulls the list down and waits until its refresh ends. */
	static void refresh(ListView list) {
		((XListSwipeListView) list).startRefresh();
		View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		waitFor(() -> header.getVisibility() == View.GONE, 10000);
	}

	/** Waits until the stand-in holds no offline message for the token's user. */
	static void offlineTaken(String token) {
		waitFor(() -> {
			try {
				return post(token, "/message/get_offline", "{\"timestamp\":0}").getJSONObject("data").getInt("totalsize") == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A posts "provide: 二手车" (a mark); B later posts "request: 二手车": each sees the other. */
	@Test
	public void matchingStatusesShowOnBothSides() throws Exception {
		register("13903000001", "secret12");
		JSONObject b = other("13903000002", null);
		as(b, "/status/update", "{\"tagtype\":3,\"content\":\"看电影/周末\"}");
		MainFragment a = main("13903000001");
		mark(a, R.id.main_send_kind_provide, "二手车");
		ListView list = send(a, "九成新");
		assertEquals(-1, at(list, "13903000002"));

		JSONObject answer = as(b, "/status/update", WANT);
		assertEquals("二手车", answer.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("keyword"));
		assertEquals("九成新", answer.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("content"));
		TextView bar = a.getView().findViewById(R.id.new_matchitem);
		waitFor(() -> bar.getVisibility() == View.VISIBLE, 10000);
		((XListSwipeListView) list).startRefresh();
		waitFor(() -> at(list, "13903000002") > 0, 10000);
	}

	static final String WANT = "{\"tagtype\":2,\"content\":\"二手车/想买\",\"latitude\":39.915,\"longitude\":116.404}";

	/**
	 * Who receives: only girls, online (the default). A boy and two girls asked for 二手车 before;
	 * A's status matches the girl connected to the IM server only.
	 */
	@Test
	public void onlyGirlsReceive() throws Exception {
		register("13903000011", "secret12");
		JSONObject boy = other("13903000012", "{\"gender\":1}"), girl = other("13903000013", "{\"gender\":2}");
		as(boy, "/status/update", WANT);
		as(girl, "/status/update", WANT);
		as(other("13903000014", "{\"gender\":2}"), "/status/update", WANT);
		XMPPConnection boyIm = online(boy), girlIm = online(girl);
		MainFragment a = main("13903000011");
		mark(a, R.id.main_send_kind_provide, "二手车");
		a.getView().findViewById(R.id.main_add_iv).performClick();
		View who = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText from = who.findViewById(R.id.msg_receiver_start_age_et);
		from.setText("");
		who.findViewById(R.id.msg_receiver_finish_bt).performClick();
		assertEquals("年龄范围不符合逻辑", ShadowToast.getTextOfLatestToast());
		from.setText("0");
		who.findViewById(R.id.msg_receiver_girl_rb).performClick();
		who.findViewById(R.id.msg_receiver_finish_bt).performClick();
		ListView list = send(a, "九成新");
		assertTrue(at(list, "13903000013") > 0);
		assertEquals(-1, at(list, "13903000012"));
		assertEquals(-1, at(list, "13903000014"));
		boyIm.disconnect();
		girlIm.disconnect();
	}

	/**
	 * While A is away, B (A's new friend) writes to A and posts a status matching A's: after A's
	 * next login the match is in A's list, the chat is kept once (a refresh brings it no more),
	 * the friend list is kept and the stand-in holds nothing more for A;
	 * the main screen offers a newer version when there is one.
	 */
	@Test
	public void awayMessagesArriveAtNextLogin() throws Exception {
		JSONObject a = other("13903000021", null), b = other("13903000022", null);
		as(b, "/friend/apply", "{\"touserid\":\"" + a.getString("userid") + "\"}");
		as(a, "/friend/approve", "{\"touserid\":\"" + b.getString("userid") + "\"}");
		as(a, "/status/update", "{\"tagtype\":1,\"content\":\"二手车/九成新\",\"latitude\":39.915,\"longitude\":116.404}");
		as(b, "/status/update", WANT);
		chat(b, a.getString("userid"), "{\"mtype\":\"text\",\"source\":0,\"time\":1,\"body\":{\"content\":\"还在吗\"}}");
		MainFragment f = main("13903000021");
		ListView list = f.getView().findViewById(R.id.main_content_lv);
		waitFor(() -> at(list, "13903000022") > 0, 10000);
		refresh(list);
		assertEquals(1, MessageManager.getInstance(f.getContext()).getChatCountWithSb(b.getString("userid") + "@" + Contants.IM_DOMAIN));
		assertNotNull(FriendManager.getInstance(f.getContext()).getFriend(b.getString("userid")));
		String now = LoginUtils.getUserToken(f.getContext());
		offlineTaken(now);
		File latest = new File("target/stubs/latest-version.json");
		Files.write(latest.toPath(), "{\"versioncode\":999,\"verName\":\"9.9\",\"updateContent\":\"修复了问题\"}".getBytes("UTF-8"));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			assertEquals("修复了问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			latest.delete();
		}
	}

	/**
	 * While A is away, B (no gender set) writes to A, a match message lacks its fields and B
	 * writes in a group: at A's next login the chat and the group message are kept, and the
	 * stand-in holds nothing more for A.
	 */
	@Test
	public void awayMessagesWithoutGenderOrFieldsAreKept() throws Exception {
		JSONObject a = other("13903000081", null), b = other("13903000082", null);
		String user = ",\"user\":{\"uid\":" + b.getString("userid") + ",\"nick\":\"小红\",\"avatar\":\"\"}}}";
		long now = System.currentTimeMillis();
		chat(b, a.getString("userid"), "{\"mtype\":\"text\",\"source\":0,\"time\":" + now + ",\"body\":{\"content\":\"你好\"" + user);
		chat(b, a.getString("userid"), "{\"mtype\":\"text\",\"source\":1,\"time\":" + now + ",\"body\":{\"content\":\"{}\"" + user);
		post("/message/keep", new JSONObject().put("type", "groupchat").put("from", b.getString("userid")).put("to", a.getString("userid"))
				.put("body", "{\"mtype\":\"text\",\"time\":" + now + ",\"body\":{\"content\":\"大家好\"" + user).toString());
		MainFragment f = main("13903000081");
		String token = LoginUtils.getUserToken(f.getContext());
		offlineTaken(token);
		assertEquals(1, MessageManager.getInstance(f.getContext()).getChatCountWithSb(b.getString("userid") + "@" + Contants.IM_DOMAIN));
		assertEquals(1, MessageManager.getInstance(f.getContext()).getGroupMessageListByFrom("0@" + LoginUtils.getGroupchatsid(f.getContext()), 1, 10).size());
	}

	/**
	 * B's help message (source 2) shows in A's list and opens the help screen; a refresh that
	 * fails (A logged in elsewhere) keeps it.
	 */
	@Test
	public void helpMessageOpensTheHelpScreen() throws Exception {
		register("13903000031", "secret12");
		JSONObject b = other("13903000032", null);
		MainFragment f = main("13903000031");
		chat(b, LoginUtils.getUserId(f.getContext()), "{\"mtype\":\"text\",\"source\":2,\"time\":" + System.currentTimeMillis()
				+ ",\"lat\":39.9,\"lng\":116.4,\"body\":{\"content\":\"东城区，请帮帮我\",\"user\":{\"uid\":"
				+ b.getString("userid") + ",\"nick\":\"小明\",\"avatar\":\"\",\"gender\":1}}}");
		ListView list = f.getView().findViewById(R.id.main_content_lv);
		waitFor(() -> at(list, "请帮帮我") > 0, 10000);
		list.performItemClick(row(list, "请帮帮我"), at(list, "请帮帮我"), 0);
		HelpMsgActivity help = next(HelpMsgActivity.class);
		assertEquals("小明", ((TextView) help.findViewById(R.id.help_msg_nickname_tv)).getText().toString());
		assertEquals("东城区，请帮帮我", ((TextView) help.findViewById(R.id.help_msg_content_tv)).getText().toString());
		apiLogIn("13903000031");
		refresh(list);
		assertTrue(at(list, "请帮帮我") > 0);
	}

	/**
	 * The match lists: refresh brings a new match, a tap opens the chat with it, a swipe deletes
	 * it; the keyword list shows users whose profile keywords match; the main list's deleted
	 * match stays deleted after a refresh.
	 */
	@Test
	public void matchListsRefreshOpenChatAndDelete() throws Exception {
		register("13903000041", "secret12");
		MainFragment a = main("13903000041");
		mark(a, R.id.main_send_kind_provide, "二手车");
		ListView list = send(a, "九成新");
		JSONObject b = other("13903000042", null);
		as(b, "/user/set_keywords", "{\"buy\":\"二手车 电脑\"}");
		as(b, "/status/update", WANT);
		((XListSwipeListView) list).startRefresh();
		waitFor(() -> at(list, "13903000042") > 0, 10000);
		list.performItemClick(row(list, "13903000042"), at(list, "13903000042"), 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(b.getString("userid") + "@" + Contants.IM_DOMAIN, chat.getStringExtra("to"));
		row(list, "13903000042").findViewById(R.id.delete).performClick();
		assertEquals(-1, at(list, "13903000042"));

		SendMatchFragment sent = shown(a.getActivity(), SendMatchFragment.class);
		sent.getRightButton().performClick();
		waitFor(() -> shown(a.getActivity(), KeyWordMatchFragment.class) != null, 5000);
		KeyWordMatchFragment keyword = shown(a.getActivity(), KeyWordMatchFragment.class);
		ListView users = keyword.getView().findViewById(R.id.friend_list_view);
		waitFor(() -> at(users, "13903000042") > 0, 10000);
		((XListSwipeListView) users).startLoadMore();
		waitFor(() -> "没有更多的数据".equals(ShadowToast.getTextOfLatestToast()), 10000);
		keyword.getLeftButton().performClick();
		waitFor(() -> shown(a.getActivity(), KeyWordMatchFragment.class) == null, 5000);
		sent.getLeftButton().performClick();
		waitFor(() -> shown(a.getActivity(), SendMatchFragment.class) == null, 5000);

		ListView mainList = a.getView().findViewById(R.id.main_content_lv);
		a.getView().findViewById(R.id.new_matchitem).performClick();
		waitFor(() -> at(mainList, "13903000042") > 0, 10000);
		row(mainList, "13903000042").findViewById(R.id.delete).performClick();
		refresh(mainList);
		assertEquals(-1, at(mainList, "13903000042"));
	}

	/**
	 * The sent status's list keeps the matches of every page loaded when a chat comes; group
	 * messages that cannot go (IM connection down) are reported for each user there and on the
	 * keyword list.
	 */
	@Test
	public void matchListsKeepPagesAndReportFailedSends() throws Exception {
		register("13903000061", "secret12");
		JSONObject b = other("13903000062", null);
		as(b, "/user/set_keywords", "{\"buy\":\"二手车\"}");
		as(b, "/status/update", WANT);
		MainFragment a = main("13903000061");
		mark(a, R.id.main_send_kind_provide, "二手车");
		ListView list = send(a, "九成新");
		assertTrue(at(list, "13903000062") > 0);
		as(other("13903000063", null), "/status/update", WANT);
		((XListSwipeListView) list).startLoadMore();
		waitFor(() -> at(list, "13903000063") > 0, 10000);
		chat(other("13903000064", null), LoginUtils.getUserId(a.getContext()), "{\"mtype\":\"text\",\"source\":0,\"time\":"
				+ System.currentTimeMillis() + ",\"body\":{\"content\":\"你好\"}}");
		waitFor(() -> at(list, "你好") > 0, 10000);
		assertTrue(at(list, "13903000062") > 0);

		row(list, "13903000062").findViewById(R.id.speak_item_cb_layout).performClick();
		row(list, "13903000063").findViewById(R.id.speak_item_cb_layout).performClick();
		XmppConnectionManager.getInstance(null).getConnection().disconnect();
		SendMatchFragment sent = shown(a.getActivity(), SendMatchFragment.class);
		assertEquals(2, groupSend(sent.getView()));
		sent.getRightButton().performClick();
		waitFor(() -> shown(a.getActivity(), KeyWordMatchFragment.class) != null, 5000);
		KeyWordMatchFragment keyword = shown(a.getActivity(), KeyWordMatchFragment.class);
		ListView users = keyword.getView().findViewById(R.id.friend_list_view);
		waitFor(() -> at(users, "13903000062") > 0, 10000);
		row(users, "13903000062").findViewById(R.id.speak_item_cb_layout).performClick();
		assertEquals(1, groupSend(keyword.getView()));
	}

	/** Sends a group message to the users checked on the screen, which all fail; returns how many toasts said so. */
	static int groupSend(View screen) {
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.send_match_group_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.contentSureBt).performClick();
		assertEquals("信息发送失败", ShadowToast.getTextOfLatestToast());
		return ShadowToast.shownToastCount() - toasts;
	}

	/**
	 * The match screens close when their countdown ends: in the background, at the resume; a
	 * screen destroyed otherwise (with its activity) counts down no more, nor reports to the main
	 * screen; nor does the main screen's own thread outlive it.
	 */
	@Test
	public void matchScreensCountDownOnlyWhileTheyLive() throws Exception {
		register("13903000071", "secret12");
		as(other("13903000072", null), "/user/set_keywords", "{\"buy\":\"二手车\"}");
		main("13903000071");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainFragment a = opened(c);
		mark(a, R.id.main_send_kind_provide, "二手车");
		send(a, "九成新");
		SendMatchFragment sent = shown(c.get(), SendMatchFragment.class);
		sent.getRightButton().performClick();
		waitFor(() -> shown(c.get(), KeyWordMatchFragment.class) != null, 5000);
		c.pause().saveInstanceState(new Bundle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		c.resume();
		waitFor(() -> shown(c.get(), KeyWordMatchFragment.class) == null, 5000);
		sent.getRightButton().performClick();
		waitFor(() -> shown(c.get(), KeyWordMatchFragment.class) != null, 5000);
		KeyWordMatchFragment keyword = shown(c.get(), KeyWordMatchFragment.class);
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Field countdown = KeyWordMatchFragment.class.getDeclaredField("mHandler");
		countdown.setAccessible(true);
		assertFalse(((Handler) countdown.get(keyword)).hasMessages(0));

		XmppConnectionManager.getInstance(null).getConnection().disconnect();
		Set<Thread> before = loops();
		ActivityController<MainActivity> d = Robolectric.buildActivity(MainActivity.class).setup();
		MainFragment b = opened(d);
		mark(b, R.id.main_send_kind_provide, "二手车");
		send(b, "九成新");
		EditText other = b.getView().findViewById(R.id.main_add_conent_et);
		d.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("二手车/九成新", other.getText().toString());
		Thread.sleep(3500);
		assertEquals(before, loops());
	}

	static MainFragment opened(ActivityController<MainActivity> c) {
		waitFor(() -> shown(c.get(), MainFragment.class) != null, 5000);
		return shown(c.get(), MainFragment.class);
	}

	/** The live threads the main screen started for itself. */
	static Set<Thread> loops() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().startsWith(MainActivity.class.getName() + "$"))
				threads.add(t);
		return threads;
	}

	/**
	 * A row recycled from a chat to a match shows its checkbox, from a match to a chat its
	 * time; matches handed to the sent-status list show; a main list row recycled while its
	 * avatar loads keeps the new item's picture.
	 */
	@Test
	public void recycledRowsShowTheirOwnParts() throws Exception {
		HistoryChatBean chat = new HistoryChatBean();
		chat.setFrom("10001@" + Contants.IM_DOMAIN);
		chat.setContent("在吗");
		chat.setNoticeTime("1");
		chat.setNoticeSum(0);
		SendMatchItem match = new SendMatchItem();
		match.setTagtype("1");
		match.setTime("0");
		List<Object> rows = new ArrayList<Object>(Arrays.asList(chat, match));
		KeyWordAdapter keyword = new KeyWordAdapter(RuntimeEnvironment.getApplication(), null);
		keyword.setList(rows);
		View row = keyword.getView(1, keyword.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.speak_item_cb_layout).getVisibility());
		assertEquals(View.VISIBLE, keyword.getView(0, row, null).findViewById(R.id.speak_time_tv).getVisibility());
		SpeakAdapter speak = new SpeakAdapter(RuntimeEnvironment.getApplication(), null);
		speak.setSpeakAdapter(Arrays.asList(match));
		assertEquals(1, speak.getCount());
		speak.setList(rows);
		row = speak.getView(1, speak.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.speak_item_cb_layout).getVisibility());

		Screens.png(new File("target/stubs/files/test/avatar.png"), 40, 40, 0xff0000);
		LoginUtils.setFileserver(RuntimeEnvironment.getApplication(), Contants.SERVER_ADDRESS + "/");
		SendMatchItem pictured = new SendMatchItem();
		pictured.setTagtype("1");
		pictured.setAvatar("files/test/avatar.png");
		MainAdapter main = new MainAdapter(RuntimeEnvironment.getApplication(), null);
		main.setNoticeList(new ArrayList<Object>(Arrays.asList(pictured, match)));
		ImageView avatar = main.getView(1, main.getView(0, null, null), null).findViewById(R.id.speak_iv);
		Drawable own = avatar.getDrawable();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertSame(own, avatar.getDrawable());
	}

	/** A help message the server refuses (the help key is not set there) shows its error, not "sent". */
	@Test
	public void aRefusedHelpMessageShowsTheError() throws Exception {
		String phone = Screens.newPhone();
		register(phone, "secret12");
		MainActivity main = signIn(phone, "secret12");
		Config.setHelpKey(main, true);
		Config.setHelpKeyStatus(main, true);
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 3500, MotionEvent.ACTION_MOVE, 105, 100, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 3600, MotionEvent.ACTION_CANCEL, 105, 100, 0));
		waitFor(() -> "未设置救命键".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The slide menu: extra content views go without a crash, and back closes the open menu. */
	@Test
	public void slideMenuDropsExtraViewsAndClosesOnBack() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RightSliderLayout slider = new RightSliderLayout(a, null);
		for (int i = 0; i < 3; i++)
			slider.setContent(new View(a));
		slider.setMenu(new View(a));
		a.setContentView(slider);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, slider.getChildCount());
		slider.setIsSlide(true);
		slider.open();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(slider.isOpen());
	}

	/** The title bar: the left button opens the chat list, the right one the dashboard. */
	@Test
	public void titleButtonsOpenChatListAndDashboard() throws Exception {
		register("13903000051", "secret12");
		MainFragment f = main("13903000051");
		f.getLeftButton().performClick();
		assertEquals(IMChatListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		f.getRightButton().performClick();
		assertEquals(NewFoundActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
