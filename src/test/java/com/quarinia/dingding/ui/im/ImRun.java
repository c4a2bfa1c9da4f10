package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.clickChild;
import static com.quarinia.dingding.AppRun.imService;
import static com.quarinia.dingding.AppRun.newProcess;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.signIn;

import android.app.Application;
import android.widget.ExpandableListView;

import com.quarinia.dingding.AppRun;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.service.IMChatService;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.main.fragment.MainFragment;
import com.quarinia.dingding.util.LoginUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app side of the IM tests: signed in with its IM service running, and the chat list. */
public class ImRun {
	final MainActivity main;
	final String me, token;
	final ServiceController<IMChatService> service;

	/** Signs in from the launcher and starts the IM service the main screen asks for. */
	ImRun(String phone) throws Exception {
		newProcess();
		register(phone, "secret12");
		main = signIn(phone, "secret12");
		service = imService();
		Application app = RuntimeEnvironment.getApplication();
		me = LoginUtils.getUserId(app);
		token = LoginUtils.getUserToken(app);
	}

	/** Posts a JSON body as the signed-in user. */
	org.json.JSONObject post(String path, String json) throws Exception {
		return AppRun.post(token, path, json);
	}

	/** Makes the peer a friend through the API: its application, approved. */
	void befriend(Peer p) throws Exception {
		p.post("/friend/apply", "{\"touserid\":\"" + me + "\"}");
		post("/friend/approve", "{\"touserid\":\"" + p.id + "\"}");
	}

	/** The chat list, opened with the main screen's left button. */
	IMChatListFragment chatList() {
		shown(main, MainFragment.class).getView().findViewById(R.id.btn_left_base).performClick();
		return shown(next(IMChatListActivity.class), IMChatListFragment.class);
	}

	static ExpandableListView rows(IMChatListFragment list) {
		return list.getView().findViewById(R.id.menu_lsv);
	}

	static MGFAdapter adapter(IMChatListFragment list) {
		return (MGFAdapter) rows(list).getExpandableListAdapter();
	}

	/** The row of a section whose data has that id (a friend's or a group's), or -1. */
	public static int find(MGFAdapter a, int section, String id) {
		for (int i = 1; i < a.getChildrenCount(section); i++) {
			Object o = a.getChild(section, i).getUserData();
			if (id.equals(String.valueOf(o instanceof FriendInfo ? ((FriendInfo) o).getFriendid() : ((GroupInfo) o).getGroupid())))
				return i;
		}
		return -1;
	}

	/** Clicks the row of a section (0 news, 1 system, 2 groups, 3 friends). */
	static void click(IMChatListFragment list, int section, int child) {
		clickChild(rows(list), section, child);
	}
}
