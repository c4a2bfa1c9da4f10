/*
 * Checks the chat list screen. The first test befriends a peer and creates a group through the
 * API, then waits for both to be listed. It checks that a friend's message updates the friend's
 * row and raises a notification that opens the chat, and that the group row and the title-bar
 * buttons open the group chat and the group fragments. The second test builds MGFAdapter and
 * DingDingChatAdapter directly and recycles one row's view for a second entry, checking that
 * nothing the first entry set carries over.
 */
package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupActivity;
import com.quarinia.dingding.ui.chatgroup.fragment.NewChatGroupFragment;
import com.quarinia.dingding.ui.chatgroup.fragment.SearchChatGroupFragment;
import com.quarinia.dingding.ui.im.adapter.DingDingChatAdapter;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.widget.menu.MenuGroup;
import com.quarinia.dingding.widget.menu.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class IMChatListActivityTest extends ImTestBase {

	@Test
	public void listsGroupsFriendsAndTheirLastMessageOpensTheirChatsAndTheMenu() throws Exception {
		peer = new Peer("13904000012").online();
		ImRun me = new ImRun("13904000011");
		Application app = RuntimeEnvironment.getApplication();
		me.befriend(peer);
		// The group id is read from data.groupid of the create response; find compares it as a
		// string.
		long gid = me.post("/group/create", "{\"groupname\":\"周末爬山\"}").getJSONObject("data").getLong("groupid");
		// the screen on top is not the chat: a message from the friend is notified
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));

		IMChatListFragment list = me.chatList();
		MGFAdapter a = ImRun.adapter(list);
		// Section 2 holds groups and section 3 friends; both must be filled before either row is
		// used.
		waitFor(() -> ImRun.find(a, 2, String.valueOf(gid)) > 0 && ImRun.find(a, 3, peer.id) > 0, 10000);
		int g = ImRun.find(a, 2, String.valueOf(gid));
		assertEquals("周末爬山", ((GroupInfo) a.getChild(2, g).getUserData()).getGroupname());
		// The FriendInfo object is held so the wait below can poll its des field, which the list
		// updates with the last message.
		FriendInfo friend = (FriendInfo) a.getChild(3, ImRun.find(a, 3, peer.id)).getUserData();

		peer.send(me.me, "text", "content", "在吗");
		waitFor(() -> "在吗".equals(friend.getDes()), 10000);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("peer 新消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("在吗", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent targets ChatingActivity with "to" set to the peer's
		// full IM address, id@IM_DOMAIN.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(peer.id + "@" + Contants.IM_DOMAIN, open.getStringExtra("to"));

		ImRun.click(list, 2, g);
		Intent group = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatingGroupActivity.class.getName(), group.getComponent().getClassName());
		// The group row passes its GroupInfo as a serializable extra, so its id can be compared
		// directly.
		assertEquals(gid, ((GroupInfo) group.getSerializableExtra("groupInfo")).getGroupid());

		// the menu: new group (the button put in the title bar), search group (the right button)
		ViewGroup bar = list.getTitleBarView();
		// The second-last child of the title bar is the new-group button added to the bar.
		bar.getChildAt(bar.getChildCount() - 2).performClick();
		waitFor(() -> shown(list.getActivity(), NewChatGroupFragment.class) != null, 5000);
		// Popping the new-group fragment first means the fragment found after the right button's
		// click must be the search fragment.
		list.getActivity().getSupportFragmentManager().popBackStackImmediate();
		list.getRightButton().performClick();
		waitFor(() -> shown(list.getActivity(), SearchChatGroupFragment.class) != null, 5000);
	}

	/**
	 * A row shown again for a group or a friend without a chat yet shows no date, and one for a
	 * chat without avatar the default avatar (not those of the entry before).
	 */
	@Test
	public void aRowShownAgainKeepsNothingOfTheEntryBefore() {
		// Only chatted has a chat time and only talked a creation time; quiet and silent have
		// neither.
		GroupInfo chatted = new GroupInfo(), quiet = new GroupInfo();
		chatted.setChattime("1700000000000");
		FriendInfo talked = new FriendInfo(), silent = new FriendInfo();
		talked.setCreatedon("1700000000000");
		MGFAdapter a = new MGFAdapter(RuntimeEnvironment.getApplication());
		// Each array holds the item type followed by its two entries, read at indices 1 and 2 by
		// the inner loop.
		for (Object[] entries : new Object[][] { { 1, chatted, quiet }, { 2, talked, silent } }) {
			MenuGroup section = new MenuGroup();
			for (int i = 1; i < 3; i++) {
				MenuItem item = new MenuItem();
				item.setType((Integer) entries[0]);
				item.setUserData(entries[i]);
				section.addSubMenu(item);
			}
			a.addMenuGroup(section);
		}
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int section = 0; section < 2; section++) {
			// The inner call builds row 0's view, and the outer call reuses it for row 1, so any
			// time text left from row 0 would still show.
			View row = a.getChildView(section, 1, true, a.getChildView(section, 0, false, null, parent), parent);
			assertEquals("", ((TextView) row.findViewById(R.id.time)).getText().toString());
		}
		HistoryChatBean notice = new HistoryChatBean(), chat = new HistoryChatBean();
		// Category 1 and 5 entries; the category-5 chat has no avatar and reuses the first row's
		// view.
		notice.setmCate(1);
		chat.setmCate(5);
		DingDingChatAdapter chats = new DingDingChatAdapter(RuntimeEnvironment.getApplication());
		chats.setNoticeList(Arrays.asList(notice, chat));
		View row = chats.getView(1, chats.getView(0, null, parent), parent);
		ImageView avatar = (ImageView) row.findViewById(R.id.avatarImageView);
		// Comparing the resource id proves the default avatar was set, not a drawable left from
		// the first row.
		assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}
}
