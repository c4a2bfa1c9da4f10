/*
 * Drives the one-to-one chat screen end to end. An ImRun signed in as one user exchanges text and
 * image messages with a Peer on its own IM connection, and the tests check both what the peer
 * receives and what the chat's list view shows. openChat is the shared entry point: it waits for
 * the friend's row in the chat list, clicks it and returns the ChatingActivity started next. Each
 * test assigns the inherited peer field first, so that ImTestBase's tearDown closes it even when a
 * later step fails. told counts the IM service's "chat.newmessage" broadcasts, which shows how
 * many times a message was handed on.
 */
package com.quarinia.dingding.ui.im;

import static com.quarinia.dingding.AppRun.next;
import static com.quarinia.dingding.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.service.IMChatService;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.ui.im.fragment.IMChatListFragment;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.util.LoginUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

public class ChatingActivityTest extends ImTestBase {

	/** Opens the chat list and, once the friend of that id is listed, the chat with them. */
	static ChatingActivity openChat(ImRun app, String friendId) {
		IMChatListFragment list = app.chatList();
		MGFAdapter a = ImRun.adapter(list);
		// ImRun.find starts at row 1 and returns -1 when the id is absent, so "> 0" means the
		// friend's row is listed; the condition is polled with a limit of 10000.
		waitFor(() -> ImRun.find(a, 3, friendId) > 0, 10000);
		// The row is looked up again because the index found inside the lambda is not kept.
		ImRun.click(list, 3, ImRun.find(a, 3, friendId));
		return next(ChatingActivity.class);
	}

	@Test
	public void twoUsersChatWithTextAndImagesAndTheHistoryStays() throws Exception {
		// The peer goes online before the app signs in, so its inbox collector already exists when
		// the first chat message is sent.
		peer = new Peer("13904000002").online();
		ImRun me = new ImRun("13904000001");
		Application app = RuntimeEnvironment.getApplication();
		me.befriend(peer);

		ChatingActivity chat = openChat(me, peer.id);
		ListView rows = chat.findViewById(R.id.chat_list);
		((EditText) chat.findViewById(R.id.chat_content)).setText("你好");
		chat.findViewById(R.id.sendButton).performClick();
		// receive waits up to 20 s for the next chat packet, throws AssertionError if none comes,
		// and parses the body; the text is under body.content.
		assertEquals("你好", peer.receive(peer.inbox).getJSONObject("body").getString("content"));

		// paused and resumed (as the gallery or the preview does): an answer is shown once
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
		peer.send(me.me, "text", "content", "你也好");
		waitFor(() -> rows.getAdapter().getCount() >= 2, 10000);
		// Running the main looper a further 500 ms lets any extra row appear before the exact
		// count of 2 is checked: the sent text plus exactly one answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(2, rows.getAdapter().getCount());

		// an image: picked, previewed, uploaded, sent as its URL
		chat.findViewById(R.id.voiceOrTextButton).performClick();
		// Position 1 of the dialog's list is the item that leads to the ACTION_PICK request
		// checked below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ShadowActivity sa = shadowOf(chat);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 20×20 PNG is written to the cache dir, so the picked URI points at a decodable
		// file.
		File png = new File(app.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// peek leaves the preview request queued; its intent is needed later to deliver the
		// preview's result back as the answer to that very request.
		Intent previewIntent = sa.peekNextStartedActivityForResult().intent;
		PicturePreviewActivity preview = next(PicturePreviewActivity.class);
		preview.findViewById(R.id.btn_right_base).performClick();
		// Handing the preview's result back to the chat is what starts the upload and send, which
		// adds the third row.
		sa.receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 3, 10000);
		// The image message carries a URL relative to the file server; prefixing getFileserver
		// makes it fetchable, and a non-empty body proves the upload landed.
		String url = peer.receive(peer.inbox).getJSONObject("body").getString("url");
		assertTrue(new URL(LoginUtils.getFileserver(app) + url).openStream().readAllBytes().length > 0);

		// The peer echoes the same URL as an image message, making 4 rows: sent text, answer, sent
		// image, received image.
		peer.send(me.me, "image", "url", url);
		waitFor(() -> rows.getAdapter().getCount() == 4, 10000);
		// Leaving the chat means the reopened activity builds a new adapter, so 4 rows there must
		// come from stored history.
		chat.onBackPressed();

		// reopened: the history is there; a tap on the image shows it, on the avatar the user card
		chat = openChat(me, peer.id);
		ListView again = chat.findViewById(R.id.chat_list);
		assertEquals(4, again.getAdapter().getCount());
		// Row 1 is the peer's answer, shown in the left-hand (_l) content view.
		assertEquals("你也好", ((TextView) again.getAdapter().getView(1, null, again).findViewById(R.id.textview_content_l)).getText());
		// Row 3 is the peer's image. Its content opens PhotoViewer with the URL, and its portrait
		// opens UserCardActivity with the peer's user_id.
		View image = again.getAdapter().getView(3, null, again);
		image.findViewById(R.id.layout_content_l).performClick();
		assertEquals(url, next(PhotoViewer.class).getIntent().getStringExtra("imgurl"));
		image.findViewById(R.id.image_portrait_l).performClick();
		Intent card = shadowOf(app).getNextStartedActivity();
		assertEquals(UserCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(peer.id, card.getStringExtra("user_id"));
	}

	/** Empty or longer than 100 characters: told so, nothing sent. */
	@Test
	public void emptyOrTooLongTextIsNotSent() throws Exception {
		peer = new Peer("13904000004").online();
		ImRun me = new ImRun("13904000003");
		me.befriend(peer);
		ChatingActivity chat = openChat(me, peer.id);
		EditText input = chat.findViewById(R.id.chat_content);
		// Nothing has been typed yet, so this click tests the empty case.
		chat.findViewById(R.id.sendButton).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		// new char[101] is all '\0', and replace turns every one into '字', giving 101 characters,
		// one past the limit.
		input.setText(new String(new char[101]).replace('\0', '字'));
		chat.findViewById(R.id.sendButton).performClick();
		assertEquals("最多不能超过100字", ShadowToast.getTextOfLatestToast());
		// The too-long text is left in the input, neither cleared nor cut.
		assertEquals(101, input.getText().length());
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
		// A null from nextResult(1000) means no chat message reached the peer within one second.
		assertNull(peer.inbox.nextResult(1000));
	}

	/** The IM service, stopped and started again, hands each message on once; with no task of the app listed, it notifies it. */
	@Test
	public void aRestartedServiceTakesEachMessageOnceAndNotifiesIt() throws Exception {
		peer = new Peer("13904000006").online();
		ImRun me = new ImRun("13904000005");
		// The service ImRun started is destroyed and a new instance created, so the test can check
		// that a message is handed on once, not by both.
		me.service.destroy();
		Robolectric.buildService(IMChatService.class).create();
		peer.send(me.me, "text", "content", "一");
		peer.send(me.me, "text", "content", "二");
		// Waiting for the second message first means the first has surely been processed before
		// its count is checked to be exactly 1.
		waitFor(() -> told("二") > 0, 10000);
		assertEquals(1, told("一"));
		Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// The title is built from the nickname "peer" that Peer.send puts in every message.
		assertEquals("peer 新消息", n.extras.getString(Notification.EXTRA_TITLE));
	}

	/** How many times the IM service has told of a new chat message with that text. */
	static long told(String text) {
		// The broadcasts are copied first, so the stream works on a snapshot while the service may
		// still be broadcasting.
		return new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream()
				.filter(i -> "chat.newmessage".equals(i.getAction())
						&& text.equals(((IMMessage) i.getSerializableExtra("immessage.key")).getContent())).count();
	}
}
