package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.imLogIn;
import static com.quarinia.dingding.AppRun.imService;
import static com.quarinia.dingding.AppRun.newProcess;
import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.register;
import static com.quarinia.dingding.AppRun.signIn;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.AppRun;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.im.Notice;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.global.Contants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.ui.chatgroup.adapter.CommentsAdapter;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.main.adapter.MainAdapter;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.ui.welcome.WelcomeActivity;
import com.quarinia.dingding.util.LoginUtils;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The user card: another user's details, photos, comments and friendship, against the stand-ins.
 * A tall screen lays out every row of the card's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class UserCardActivityTest {

	/** Uploads a photo for the other user as its client would: a multipart post. */
	static void uploadPhoto(Peer other) throws Exception {
		AppRun.post(other.token, "/user/pics/upload", "multipart/form-data; boundary=XyZ", ("--XyZ\r\nContent-Disposition: form-data; "
				+ "name=\"file\"; filename=\"p.png\"\r\n\r\nPNG\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Uploads a PNG for the other user as its client would; returns its path on the file server. */
	static String uploadPng(Peer other) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", body);
		body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		return AppRun.post(other.token, "/common/upload_img/1", "multipart/form-data; boundary=XyZ", body.toByteArray())
				.getJSONObject("data").getString("url");
	}

	/** Logs the other user in to the IM server as another IM client would; returns the messages it gets. */
	static BlockingQueue<Message> im(Peer other) throws Exception {
		other.im = imLogIn(other.id, other.token);
		BlockingQueue<Message> q = new LinkedBlockingQueue<Message>();
		other.im.addPacketListener(p -> q.add((Message) p), new PacketTypeFilter(Message.class));
		return q;
	}

	/** Says the text to a user id in a chat from the other user's IM client. */
	static void say(Peer other, String to, String text) {
		Message m = new Message(to + "@" + Contants.IM_DOMAIN, Message.Type.chat);
		m.setBody("{\"mtype\":\"text\",\"source\":0,\"time\":\"" + System.currentTimeMillis()
				+ "\",\"body\":{\"content\":\"" + text + "\"}}");
		other.im.sendPacket(m);
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Opens the other user's card as a match row on the main screen does; waits for its details. */
	static UserCardActivity openFromMatch(MainActivity main, Peer other, String friendLabel) {
		SendMatchItem item = new SendMatchItem();
		item.setUserid(Long.parseLong(other.id));
		item.setTagtype("1");
		item.setTime("0");
		List<Object> rows = new ArrayList<Object>();
		rows.add(item);
		MainAdapter adapter = new MainAdapter(main, null);
		adapter.setNoticeList(rows);
		adapter.getView(0, null, new FrameLayout(main)).findViewById(R.id.speak_iv).performClick();
		UserCardActivity card = next(UserCardActivity.class);
		Button friend = (Button) card.findViewById(R.id.add_friend_bt);
		waitFor(() -> friend.getText().equals(friendLabel), 10000);
		return card;
	}

	/** A phone number of this run (139 05 and six digits), so each run starts on fresh users. */
	static final long RUN = System.currentTimeMillis() / 10;

	static String phone(int n) {
		return String.format("13905%06d", (RUN + n) % 1000000);
	}

	/** The contents of the messages of a kind ("system" or "chat") the app's IM service got and broadcast. */
	static String received(String kind) {
		StringBuilder sb = new StringBuilder();
		for (Intent i : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
			if ((kind + ".newmessage").equals(i.getAction()))
				sb.append(((IMMessage) i.getSerializableExtra("immessage.key")).getContent()).append('|')
						.append(((Notice) i.getSerializableExtra("notice")).getContent()).append('|');
		return sb.toString();
	}

	/**
	 * Registers and signs in from the launcher as in a new process: with no IM connection and no
	 * friend store left by the tests before (they never log out).
	 */
	static MainActivity newUser(String phone) throws Exception {
		newProcess();
		register(phone, "secret12");
		return signIn(phone, "secret12");
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void seesCommentsAndBefriendsAnotherUser() throws Exception {
		Peer b = new Peer(phone(1));
		b.post("/user/improve_personinfo", "{\"nickname\":\"小乙\",\"signature\":\"签名乙\",\"homepage\":\"http://b.example\",\"gender\":2,\"age\":23,\"region\":\"110105\"}");
		uploadPhoto(b);
		BlockingQueue<Message> toB = im(b);
		String phone = phone(2);
		MainActivity first = newUser(phone);
		String a = LoginUtils.getUserId(first);
		// the IM service the main screen starts once logged in to the IM server
		imService();

		UserCardActivity card = openFromMatch(first, b, "加为好友");
		String shown = texts(card);
		assertTrue(shown, shown.contains("小乙|女|23岁|") && shown.contains("朝阳区") && shown.contains("签名乙") && shown.contains("http://b.example"));
		GridView photos = (GridView) card.findViewById(R.id.user_img_gv);
		waitFor(() -> photos.getChildCount() == 1, 5000);
		photos.getChildAt(0).performClick();
		assertTrue(next(PhotoViewer.class).getIntent().getStringExtra("imgurl").startsWith("files/pics/"));

		// a comment: an empty one is refused, a written one shows on the card; the other replies
		card.findViewById(R.id.comments_write_iv).performClick();
		dialog().findViewById(R.id.contentSureBt).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog().findViewById(R.id.contentEt)).setText("你好乙");
		dialog().findViewById(R.id.contentSureBt).performClick();
		waitFor(() -> texts(card).contains("评论（1）") && texts(card).contains("你好乙"), 10000);
		JSONArray board = b.post("/user/comments", "{}").getJSONObject("data").getJSONArray("list");
		assertEquals("你好乙", board.getJSONObject(0).getString("commentcontent"));
		b.post("/user/reply_comment", "{\"id\":" + board.getJSONObject(0).getLong("id") + ",\"replycontent\":\"谢谢\"}");

		// chat from the card
		card.findViewById(R.id.send_message_bt).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(b.id + "@" + LoginUtils.getXmppserversid(first), chat.getStringExtra("to"));

		// apply: the other gets the 1001 notice with the reason, and approves
		card.findViewById(R.id.add_friend_ll).performClick();
		waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);
		Message m = toB.poll(10, TimeUnit.SECONDS);
		assertTrue(m.getFrom().startsWith("1001@"));
		JSONObject notice = new JSONObject(m.getBody());
		assertEquals("addfriend", notice.getString("mtype"));
		assertEquals(phone + ":请求加您为好友", notice.getJSONObject("body").getJSONObject("user").getString("nick") + ":"
				+ notice.getJSONObject("body").getString("reason"));
		assertEquals(1001, b.post("/friend/approve", "{\"touserid\":" + a + "}").getInt("code"));
		waitFor(() -> received("system").contains("已同意成为您的好友"), 10000);

		// later, from the launcher again (logged in automatically): the friend is kept locally
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(welcome::isFinishing, 20000);
		MainActivity main = next(MainActivity.class);
		waitFor(() -> FriendManager.getInstance(RuntimeEnvironment.getApplication()).getFriend(b.id) != null, 10000);
		UserCardActivity card2 = openFromMatch(main, b, "删除好友");
		assertTrue(texts(card2).contains("回复：谢谢"));

		// block: the other's application and messages are refused; unblock: messages arrive again
		Button shield = (Button) card2.findViewById(R.id.shield_friend_bt);
		shield.performClick();
		waitFor(() -> shield.getText().equals("取消屏蔽"), 10000);
		assertEquals("对方已将你屏蔽", b.post("/friend/apply", "{\"touserid\":" + a + ",\"reason\":\"再加\"}").getString("message"));
		say(b, a, "被拦下");
		assertEquals(Message.Type.error, toB.poll(10, TimeUnit.SECONDS).getType());
		shield.performClick();
		waitFor(() -> shield.getText().equals("屏蔽好友"), 10000);
		say(b, a, "又能说话了");
		waitFor(() -> received("chat").contains("又能说话了"), 10000);
		assertTrue(!received("chat").contains("被拦下"));

		// delete: gone locally and on both sides
		card2.findViewById(R.id.add_friend_ll).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(card2::isFinishing, 10000);
		assertNull(FriendManager.getInstance(card2).getFriend(b.id));
		assertEquals(0, b.post("/friend/list", "{}").getJSONObject("data").getJSONArray("list").length());
		assertEquals(0, b.post("/user/get_detail", "{\"userid\":" + a + "}").getJSONObject("data").getInt("isfriend"));
	}

	/** Replies on one's own card to another user's comment; the commenter's card opens from the comment. */
	@Test
	public void repliesToACommentOnOwnCard() throws Exception {
		Peer b = new Peer(phone(3));
		MainActivity main = newUser(phone(4));
		String a = LoginUtils.getUserId(main);
		b.post("/user/send_comment", "{\"touserid\":" + a + ",\"commentcontent\":\"留个言\"}");
		b.post("/friend/block", "{\"touserid\":" + a + "}");

		// one's own card, as one's own avatar in a chat opens it: no chat or friend buttons
		Intent own = new Intent(main, UserCardActivity.class).putExtra("user_id", a).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, own).setup().get();
		waitFor(() -> texts(card).contains("留个言"), 10000);
		assertNull(card.findViewById(R.id.send_message_bt));
		card.findViewById(R.id.comments_reply_tv).performClick();
		EditText reply = (EditText) dialog().findViewById(R.id.contentEt);
		assertEquals("请输入回复内容", reply.getHint());
		reply.setText("收到");
		dialog().findViewById(R.id.contentSureBt).performClick();
		waitFor(() -> texts(card).contains("回复：收到"), 10000);
		assertEquals("收到", b.post("/user/comments", "{\"userid\":" + a + "}").getJSONObject("data").getJSONArray("list")
				.getJSONObject(0).getString("replycontent"));

		// the commenter's card; applying to one who blocked you shows the server's refusal
		card.findViewById(R.id.comments_item_iv).performClick();
		UserCardActivity theirs = next(UserCardActivity.class);
		waitFor(() -> ((Button) theirs.findViewById(R.id.add_friend_bt)).getText().equals("加为好友"), 10000);
		theirs.findViewById(R.id.add_friend_ll).performClick();
		waitFor(() -> "对方已将你屏蔽".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/**
	 * Tapped before the card's details arrive: the chat opens with the user and add-friend does
	 * nothing yet. A comment row shown again for a writer without avatar shows the default one.
	 */
	@Test
	public void buttonsBeforeTheDetailsAndACommentWithoutAvatar() throws Exception {
		Peer b = new Peer(phone(5)), c = new Peer(phone(6));
		b.post("/user/improve_personinfo", "{\"avatar\":\"" + uploadPng(b) + "\"}");
		b.post("/user/send_comment", "{\"touserid\":" + c.id + ",\"commentcontent\":\"有头像\"}");
		MainActivity main = newUser(phone(7));
		AppRun.post(LoginUtils.getUserToken(main), "/user/send_comment", "{\"touserid\":" + c.id + ",\"commentcontent\":\"没头像\"}");
		Intent open = new Intent(main, UserCardActivity.class).putExtra("user_id", c.id);
		// created and its detail asked for; the main looper has not run since, so no answer is handled
		ActivityController<UserCardActivity> created = Robolectric.buildActivity(UserCardActivity.class, open).create();
		UserCardActivity card = created.get();
		ListView list = (ListView) card.findViewById(R.id.menu_lsv);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.add_friend_ll).performClick();
		footer.findViewById(R.id.send_message_bt).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.id + "@" + LoginUtils.getXmppserversid(main), chat.getStringExtra("to"));
		created.start().postCreate(null).resume().visible();

		waitFor(() -> texts(card).contains("没头像"), 10000);
		ListView rows = (ListView) card.findViewById(R.id.comments_list_view);
		CommentsAdapter comments = (CommentsAdapter) rows.getAdapter();
		int withAvatar = comments.getItem(0).getFromavatar().isEmpty() ? 1 : 0;
		View row = comments.getView(withAvatar, null, rows);
		ImageView avatar = (ImageView) row.findViewById(R.id.comments_item_iv);
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar, 10000);
		comments.getView(1 - withAvatar, row, rows);
		assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}
}
