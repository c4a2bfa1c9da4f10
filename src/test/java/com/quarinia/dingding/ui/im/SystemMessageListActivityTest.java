/*
 * Exercises the system message list where friend and group applications arrive. A peer applies
 * through the API, the chat list's section-1 row counts the applications unread, and opening that
 * row lists them with agree and refuse buttons. approve clicks agree on rows of a given type and
 * waits for the list to shrink by one, and unread reads the count from the row. The last test
 * builds SystemMessageListAdapter directly and recycles a row view to check that a notice without
 * content clears the earlier text and hides the agree button.
 */
package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.ui.im.adapter.SystemMessageListAdapter;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SystemMessageListActivityTest extends ImTestBase {

	private static int unread(MGFAdapter a) {
		Integer n = ((HistoryChatBean) a.getChild(1, 0).getUserData()).getNoticeSum();
		// getNoticeSum can be null before any notice; unboxing it directly would throw, so null
		// counts as zero.
		return n == null ? 0 : n;
	}

	/** Approves the row of that type; the row goes. */
	private static void approve(ListView rows, String type) {
		// The count is taken before clicking; each matching row gets a fresh view, and the wait
		// expects exactly one row to go.
		int before = rows.getAdapter().getCount();
		for (int i = 0; i < before; i++)
			if (type.equals(((HistoryChatBean) rows.getAdapter().getItem(i)).getmType()))
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.agreeBt).performClick();
		waitFor(() -> rows.getAdapter().getCount() == before - 1, 10000);
	}

	@Test
	public void friendAndGroupApplicationsAreApprovedFromTheirRows() throws Exception {
		peer = new Peer("13904000022").online();
		ImRun me = new ImRun("13904000021");
		// Deleting first ensures the application below goes to a user who is not already a friend.
		me.post("/friend/delete", "{\"touserid\":\"" + peer.id + "\"}");
		long gid = me.post("/group/create", "{\"groupname\":\"读书会\"}").getJSONObject("data").getLong("groupid");
		peer.post("/friend/apply", "{\"touserid\":\"" + me.me + "\",\"reason\":\"交个朋友\"}");
		// groupid is written as a JSON number, unquoted, unlike the user ids.
		peer.post("/group/join_apply", "{\"groupid\":" + gid + ",\"reason\":\"想入群\"}");

		IMChatListFragment list = me.chatList();
		MGFAdapter a = ImRun.adapter(list);
		// Two unread: the friend application and the group join application.
		waitFor(() -> unread(a) == 2, 10000);
		ImRun.click(list, 1, 0);
		ListView rows = next(SystemMessageListActivity.class).findViewById(R.id.messageLv);
		assertEquals(2, rows.getAdapter().getCount());
		Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(SystemMessageListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Opening the system list resets the row's unread count to zero.
		waitFor(() -> unread(a) == 0, 5000);

		approve(rows, "addfriend");
		// The approval reaches the peer as a normal-type message, so it is read from notices, not
		// inbox.
		assertEquals("friendok", peer.receive(peer.notices).getString("mtype"));
		assertTrue(peer.post("/friend/list", "{}").toString().contains("\"friendid\":\"" + me.me + "\""));
		// The new friend must also appear in the friends section (3) of the still-open chat list.
		waitFor(() -> ImRun.find(a, 3, peer.id) > 0, 10000);

		approve(rows, "joingroup");
		assertEquals("groupok", peer.receive(peer.notices).getString("mtype"));
		assertTrue(peer.post("/group/my_join_list", "{}").toString().contains("\"groupid\":" + gid));
	}

	/** An application handled elsewhere: the server's refusal is shown and the row stays; refusing drops it for good. */
	@Test
	public void aRefusedApprovalKeepsTheRowAndRefusingRemovesIt() throws Exception {
		peer = new Peer("13904000024").online();
		ImRun me = new ImRun("13904000023");
		me.post("/friend/delete", "{\"touserid\":\"" + peer.id + "\"}");
		peer.post("/friend/apply", "{\"touserid\":\"" + me.me + "\",\"reason\":\"你好\"}");
		IMChatListFragment list = me.chatList();
		waitFor(() -> unread(ImRun.adapter(list)) == 1, 10000);
		// Approving through the API first means the later agree click finds the application
		// already handled, so the server refuses it.
		me.post("/friend/approve", "{\"touserid\":\"" + peer.id + "\"}");

		ImRun.click(list, 1, 0);
		SystemMessageListActivity sys = next(SystemMessageListActivity.class);
		ListView rows = sys.findViewById(R.id.messageLv);
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.agreeBt).performClick();
		// The server's refusal text is shown as a toast, and the row stays.
		waitFor(() -> "没有该好友申请".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(1, rows.getAdapter().getCount());
		// Refusing removes the row at once, without waiting for the server.
		row.findViewById(R.id.notAgreeBt).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		// Finishing first makes the next click start a fresh list, which must still be empty.
		sys.finish();
		ImRun.click(list, 1, 0);
		assertEquals(0, ((ListView) next(SystemMessageListActivity.class).findViewById(R.id.messageLv)).getAdapter().getCount());
	}

	/** A row shown again for a notice with no content keeps nothing of the application before, nor its buttons. */
	@Test
	public void aRowShownAgainForANoticeWithoutContentKeepsNothingOfTheOneBefore() {
		HistoryChatBean apply = new HistoryChatBean(), empty = new HistoryChatBean();
		apply.setmType("addfriend");
		// The application's content carries a reason and a nick; the upgrade notice has no content
		// at all.
		apply.setContent("{\"reason\":\"交个朋友\",\"user\":{\"nick\":\"小甲\"}}");
		empty.setmType("upgrade");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SystemMessageListAdapter adapter = new SystemMessageListAdapter(host, Arrays.asList(apply, empty));
		adapter.setList(Arrays.asList(apply, empty));
		FrameLayout parent = new FrameLayout(host);
		// Row 0's view is passed back in for row 1, so any title, description or visible button
		// left over would show.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.des)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.agreeBt).getVisibility());
	}
}
