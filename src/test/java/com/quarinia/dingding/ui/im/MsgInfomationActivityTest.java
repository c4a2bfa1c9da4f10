/*
 * Sends a news message from a separate IM login under account 1002 and follows it through the app.
 * The news entry (row 0 of the chat list's first section) shows its title with one unread, and
 * opening it clears the count and shows the information screen on its second page. That page's
 * news list holds the one item, whose read area opens the article with its title. The sender
 * connection is kept in the inherited field, so ImTestBase's tearDown disconnects it.
 */
package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.imLogIn;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.shown;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;
import com.quarinia.dingding.ui.im.fragment.MsgInfomationNewsFragment;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;

public class MsgInfomationActivityTest extends ImTestBase {

	private static HistoryChatBean news(MGFAdapter a) {
		// Read afresh on each call, so the polling lambdas see the bean the list currently holds.
		return (HistoryChatBean) a.getChild(0, 0).getUserData();
	}

	@Test
	public void newsFromSender1002ShowsUnderItsTabAndOpens() throws Exception {
		ImRun me = new ImRun("13904000031");
		sender = imLogIn("1002", "dingding-system");
		// Sent as a normal-type message, not chat; Peer.send adds source, time, lat and lng before
		// sending.
		Peer.send(sender, me.me, Message.Type.normal, new JSONObject().put("mtype", "news").put("body",
				new JSONObject().put("title", "头条").put("content", "今天的新闻").put("cover", "").put("url", "agreement.html")));

		IMChatListFragment list = me.chatList();
		MGFAdapter a = ImRun.adapter(list);
		// String.valueOf keeps a null content from throwing; it becomes "null", which does not
		// match.
		waitFor(() -> String.valueOf(news(a).getContent()).contains("头条") && news(a).getNoticeSum() == 1, 10000);
		ImRun.click(list, 0, 0);
		MsgInfomationActivity info = next(MsgInfomationActivity.class);
		waitFor(() -> news(a).getNoticeSum() == 0, 5000);
		// Current item 1 is the second page, where the news tab sits.
		assertEquals(1, ((ViewPager) info.findViewById(R.id.msg_infomation_content_vp)).getCurrentItem());
		waitFor(() -> shown(info, MsgInfomationNewsFragment.class) != null, 5000);
		MsgInfomationNewsFragment news = shown(info, MsgInfomationNewsFragment.class);
		assertEquals(1, news.getListAdapter().getCount());
		View row = news.getListAdapter().getView(0, null, news.getListView());
		assertEquals("今天的新闻", ((TextView) row.findViewById(R.id.msg_infomation_item_content_tv)).getText().toString());
		row.findViewById(R.id.readRl).performClick();
		NewsMessageInfoActivity page = next(NewsMessageInfoActivity.class);
		assertEquals("头条", ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
	}
}
