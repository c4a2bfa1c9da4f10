/*
 * Chat screen for one XMPP contact, whose JID comes in the "to" intent extra. initData loads the
 * first stored page of messages with that contact, opens a Smack Chat to them and builds
 * message_pool, which the list adapter shows. All later changes mutate that same list and refresh
 * the adapter: incoming messages from the "chat.newmessage" broadcast, text sent by the button or
 * the keyboard send action, and older pages loaded when the list is scrolled to the top. Images go
 * from camera or gallery through PicturePreviewActivity, are decoded, compressed and uploaded, and
 * onSuccess sends the returned URL as an "image" message.
 */
package com.quarinia.dingding.ui.im;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.im.JsonMessage;
import com.quarinia.dingding.dao.im.Notice;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.ui.im.adapter.MessageListAdapter;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.MediaFile;
import com.quarinia.dingding.util.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * 聊天详细界面
 * 
 */
public class ChatingActivity extends BaseActivity implements AdapterView.OnItemClickListener ,TextView.OnEditorActionListener,IRequestCallback {
	
	/**
	 * 消息展示
	 */
	private ListView listView;
	/**
	 * 消息列表的适配器
	 */
	private MessageListAdapter adapter = null;
	private EditText messageInput = null;
	private Button sendButton,voiceOrTextButton;
	/**
	 * Starts at 1 because initData already loaded page 1; the scroll listener increments it before
	 * each request for an older page.
	 */
	private int currentPage = 1;
	private static int pageSize = 10;
	private Chat chat = null;
	/**
	 * initData replaces this with the list returned by MessageManager, and every later add
	 * (received, sent or paged) goes into that same list.
	 */
	protected List<IMMessage> message_pool = new ArrayList<IMMessage>();

	protected String nickName,to, content,time, avatar;
	protected int gender;
	private UserInfo user;
	private CropImageHelper mImageHelper;
	/**
	 * Holds the URI returned by goCamera, because the REQUEST_CAMERA result reads this field
	 * rather than the result Intent.
	 */
	private Uri mCamerUri = null;
	
	//列表中第一个可见项的位置
	private int firstVisibleItem;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		ActivityManagerUtil.addActivity(this);
		init();
	}

	/**
	 * Order matters: the layout must be set before views are looked up, and initData must run
	 * before initTitle (nickName) and initViews (message_pool, user). The receiver registered here
	 * is unregistered in onDestroy.
	 */
	public void init() {
		setContentView(R.layout.layout_chating);
		initData();
		initTitle();
		findViewByIds();
		setListeners();
		initViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat.newmessage");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it; earlier versions instead require senders to hold
		// HttpConstants.MESSAGE_PERMISSION.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter, HttpConstants.MESSAGE_PERMISSION, null);
	}
	
	protected void initData(){
		nickName = getIntent().getStringExtra("nickName");
		content = getIntent().getStringExtra("content");
		// Current epoch milliseconds as a string, used only as the timestamp of a message handed
		// in through the "content" extra.
		time = new Date().getTime() + "";
		avatar = getIntent().getStringExtra("avatar");
		gender= getIntent().getIntExtra("gender", 3);
		to = getIntent().getStringExtra("to");
		// Page 1 with pageSize 10, then sorted by IMMessage's own Comparable order, which the
		// paging code also relies on after each addAll.
		message_pool = (MessageManager.getInstance(this).getMessageListByFrom(
				to, 1, pageSize));
		if (message_pool != null && message_pool.size() > 0) {
			Collections.sort(message_pool);
		}
		// The same status reset runs again in onBackPressed.
		NoticeManager.getInstance(this).updateStatusByFrom(to,0);
	
		// 利用XMPP系统建立与好友的聊天窗(通道)
	    if(to!=null){
			chat = XmppConnectionManager.getInstance(this).getConnection()
					.getChatManager()
					.createChat(to,null);
			// The user id is the JID's local part, e.g. "1234@host" gives "1234". When that id is
			// not a known friend, a placeholder UserInfo uses it as both id and nickname.
			user = FriendManager.getInstance(this).getFriend(to.split("@")[0]);				
			if (user == null) {
				user = new UserInfo();
				user.setUser_id(to.split("@")[0]);
				user.setNick_name(to.split("@")[0]);
			}
			mImageHelper = new CropImageHelper(this);
			
			// The message is added as received (isReceived 0) after the sorted history, with lat
			// and lng -1 and category 5. It is shown but not saved through MessageManager here.
			if (content != null) {// 外面传递进来的新消息
				IMMessage m = new IMMessage();
				m.setIsReceived(0);
				m.setFromSubJid(chat.getParticipant());
				m.setContent(content);
				m.setTime(time);
				m.setmType("text");
				m.setGender(gender);
				m.setLat(-1.0);
				m.setLng(-1.0);
				m.setSource(1);
				m.setAvatar(avatar);
				m.setNickname(nickName);
				m.setmCate(5);
				message_pool.add(m);
			}
			Intent intent = new Intent("update_friend");
			Bundle data = new Bundle();
			intent.putExtras(data);
			sendBroadcast(intent);

	    }
	}
	
	protected void initTitle() {
		if (nickName != null && !nickName.equals("")) {
			setTitle(nickName);
		} else {
			setTitle(R.string.app_name);
		}
		setLeft("");
		setRight("");
		getRightButton().setImageResource(R.drawable.chat_img_default_icon);
	}
	
	@Override
	protected void onRightClick(View v) {
		// Opens the contact's card; user is set only when "to" was present.
		Intent intent = new Intent(ChatingActivity.this, UserCardActivity.class);
		intent.putExtra("user_id", user.getUser_id());
		intent.putExtra("image_id", user.getImage_id());
		startActivity(intent);
	}
	
	protected void findViewByIds() {
		voiceOrTextButton = (Button)findViewById(R.id.voiceOrTextButton);
		sendButton = (Button)findViewById(R.id.sendButton);
		listView = (ListView) findViewById(R.id.chat_list);
		// A cache colour hint of 0 (transparent) keeps the list background visible while
		// scrolling.
		listView.setCacheColorHint(0);

		messageInput = (EditText) findViewById(R.id.chat_content);
	}
	/**
	 * 设置监听
	 */
	protected void setListeners() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Only when the list stops with item 0 visible. currentPage is incremented
					// even when the page comes back empty, so later attempts ask for pages further
					// back. With 10 rows loaded, net is 10 and the selection moves to index 9.
					if (firstVisibleItem == 0) {
						int net = addNewMessage(++currentPage);
						if (net > 0) {
							adapter.refreshList(message_pool);
							listView.setSelection(net - 1);
						}
					}
					break;
				// Starting a touch scroll hides the keyboard.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:closeInput();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ChatingActivity.this.firstVisibleItem = firstVisibleItem;
			}
		});
		
        messageInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Jumps to the last message; with an empty pool the index passed is -1.
				listView.setSelection(message_pool.size() - 1);
			}
		});
		
		messageInput.setOnEditorActionListener(this);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String content = messageInput.getText().toString();
				// The button path rejects empty text and text over 100 characters; the keyboard
				// path in onEditorAction checks only for empty text.
				if ("".equals(content)) {
					Toast.makeText(ChatingActivity.this, "不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (content.length() > 100) {
					Toast.makeText(ChatingActivity.this, "最多不能超过100字",
							Toast.LENGTH_SHORT).show();
				} else {
						// If sending throws, the text is put back in the input so it can be sent
						// again.
						try {
							sendMessage(content,"text");
							messageInput.setText("");
						} catch (Exception e) {
							Toast.makeText(ChatingActivity.this, "信息发送失败",
									Toast.LENGTH_SHORT).show();
							messageInput.setText(content);
						}
				}
				listView.setSelection(message_pool.size() - 1);
			}
		});
		
		
		voiceOrTextButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The item order fixes the indices in listener: 0 is the camera, 1 is the gallery.
				String items[] = { getString(R.string.send_camera),
			    				    getString(R.string.send_local)};
			    AlertDialog.Builder builder = new AlertDialog.Builder(ChatingActivity.this);
					builder.setTitle(getString(R.string.send_picture_path));
					builder.setItems(items, listener);
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
			}
		});
	}
	
	/**
	 * Maps the dialog index to a source; any other index does nothing.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				selectCamera();
				break;
			case 1:
				selectLocalPicture();
				break;
			}
		}
	};
	
	public void selectLocalPicture() {
	   mImageHelper.goImageChoice();
	}
	
	public void selectCamera() {
		mCamerUri=mImageHelper.goCamera();
	}
	
	/**
	 * 初始化界面
	 */
	protected void initViews() {
		// The adapter receives message_pool and user, so this must run after initData.
		adapter = new MessageListAdapter(this, message_pool, listView);
		adapter.setUser(user);
		listView.setAdapter(adapter);
		adapter.refreshList(message_pool);
	}
	
	protected void refreshMessage(List<IMMessage> messages) {
		adapter.refreshList(messages);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {// 对聊天消息的状态更新
		NoticeManager.getInstance(this).updateStatusByFrom(to,0);
		super.onBackPressed();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Only "chat.newmessage" intents whose sender JID equals "to" are appended and shown.
			// Messages from other contacts are ignored here, and nothing is saved.
			Notice notice = (Notice) bundle
					.getSerializable("notice");
			if ("chat.newmessage".equals(action)) {
				IMMessage msg = (IMMessage) bundle
						.getSerializable("immessage.key");
				if (msg.getFromSubJid().equals(to)) {//来自当前聊天对象的消息
				    message_pool.add(msg);
					refreshMessage(message_pool);
				}
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播接收者
		unregisterReceiver(receiver);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view.getTag() instanceof MessageListAdapter.ViewHolderLeftImage) {

		} else if (view.getTag() instanceof MessageListAdapter.ViewHolderRightImage) {

		}
	}
	/**
	 * Returns true for every action id, so the editor treats all actions as handled.
	 * IME_ACTION_SEND works like the send button, minus the length limit, and closes the keyboard
	 * after any non-empty attempt.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			String content = messageInput.getText().toString();
			if ("".equals(content)) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				
					try {
						sendMessage(content, "text");
						messageInput.setText("");
					} catch (Exception e) {
						Toast.makeText(this, "信息发送失败",
								Toast.LENGTH_SHORT).show();
						messageInput.setText(content);
					}
				
				closeInput();
			}
			listView.setSelection(message_pool.size() - 1);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Builds a JSON envelope with mtype, lat, lng, time, source 0, headImage, nickname, gender and
	 * a body object. The body holds "url" for "image" and "content" for "text" or any other type,
	 * plus a nested user object. Example: ("x", "image") gives body {"url":"x","user":{...}}.
	 */
	protected void sendMessage(String content,String type ) throws Exception {
		// 发送消息
		
		JsonMessage msg = new JsonMessage();
		msg.mtype = type;
		// Location values are narrowed to float both in the envelope and in the stored copy.
		msg.lat = (float) (LocationServer.getInstance().getLatitude());
		msg.lng = (float) (LocationServer.getInstance().getLontitude());
		msg.time = System.currentTimeMillis();
		msg.source = 0;
		msg.avatar = LoginUtils.getUserImageUrl(this);
		msg.nick = LoginUtils.getNickName(this);
		msg.gender = LoginUtils.getGender(this);
		JsonObject envelope = new JsonObject();
		envelope.addProperty("mtype", msg.mtype);
		envelope.addProperty("lat", msg.lat);
		envelope.addProperty("lng", msg.lng);
		envelope.addProperty("time", msg.time);
		envelope.addProperty("source", msg.source);
		envelope.addProperty("headImage", msg.avatar);
		envelope.addProperty("nickname", msg.nick);
		envelope.addProperty("gender", msg.gender);
		JsonObject body = new JsonObject();
		if (type.equals("text")) {
			body.addProperty("content", content);
		} else if(type.equals("image")) {
			body.addProperty("url", content);
		} else {
			body.addProperty("content", content);
		}
		
		JsonObject user = new JsonObject();
		// Integer.valueOf throws NumberFormatException for a non-numeric user id. That happens
		// before anything is sent, and the exception reaches the caller's catch.
		user.addProperty("uid", Integer.valueOf(LoginUtils.getUserId(this)));
		user.addProperty("nick", LoginUtils.getNickName(this));
		user.addProperty("avatar", msg.avatar);
		user.addProperty("gender", msg.gender);

		body.add("user", user);
		envelope.add("body", body);
		msg.body = body.toString();
		String jsonStr = envelope.toString();
		// The same millisecond string is sent as the "immessage.time" property and stored as the
		// local copy's time.
		String tempId=System.currentTimeMillis()+"";
		Message message = new Message();
		message.setProperty("immessage.time",tempId);
		message.setBody(jsonStr);
		// The network send comes first. If it throws, nothing is added to the pool, saved or
		// broadcast.
		chat.sendMessage(message);

		IMMessage msend = new IMMessage();
		// The value is 1 here, against 0 for the incoming message built in initData; the sender is
		// built as ownId@xmppServerId.
		msend.setIsReceived(1);
		msend.setFromSubJid(LoginUtils.getUserId(this) + "@"+ LoginUtils.getXmppserversid(this));
		msend.setFromTo(chat.getParticipant());
		msend.setContent(content);
		msend.setTime(tempId);
		msend.setmType(type);
		msend.setLat(msg.lat);
		msend.setLng(msg.lng);
		msend.setSource(msg.source);
		msend.setAvatar(msg.avatar);
		msend.setNickname(msg.nick);
		msend.setmCate(5);
		// The local copy is appended, saved and shown. Then "chat.sendmessage" carries the
		// contact, and "update_friend" is sent with an empty bundle.
		message_pool.add(msend);
		MessageManager.getInstance(this).saveIMMessage(msend);
		refreshMessage(message_pool);

		// 发送一个通知，通知有新消息
		sendNoti(to);
			
		Intent intent = new Intent("update_friend");
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	/**
	 * Passes the current pool size where the other overload passes a page number. With 12 messages
	 * held, it calls getMessageListByFrom(to, 12, 10).
	 */
	protected Boolean addNewMessage() {
		List<IMMessage> tempList = MessageManager.getInstance(this)
				.getMessageListByFrom(to, message_pool.size(), pageSize);
		Boolean net = false;
		if (tempList != null && tempList.size() > 0) {
			message_pool.addAll(tempList);
			Collections.sort(message_pool);
			net = true;
		}
		return net;
	}
	
	/**
	 * Returns how many rows the page added, or 0 for null or empty. Rows are appended and the
	 * whole pool is re-sorted, with no check for rows already present.
	 */
	protected int addNewMessage(int currentPage) {
		List<IMMessage> tempList = MessageManager.getInstance(this)
				.getMessageListByFrom(to, currentPage, pageSize);
		int net = 0;
		if (tempList != null && tempList.size() > 0) {
			message_pool.addAll(tempList);
			Collections.sort(message_pool);
			net = tempList.size();
		}
		return net;
	}

	private void sendNoti(String to) {
		Intent sendintent = new Intent("chat.sendmessage");
		sendintent.putExtra("to", to);
		sendBroadcast(sendintent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			Uri imgUri = null;
			switch (requestCode) {
			// The gallery URI is resolved to a local path, and MediaFile's type check must call it
			// an image. If so, the path goes to the preview screen under the EXTRA_OUTPUT key;
			// otherwise a toast asks for an image file.
			case CropImageHelper.REQUEST_ALBUM:
				closeInput();
				if (data != null) {
					imgUri = data.getData();
					String fullFileName = CropImageHelper.getImgLocalPath(getApplicationContext(), imgUri);
					MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(fullFileName);
					if (mediaFileType != null && MediaFile.isImageFileType(mediaFileType.fileType)) {
						Intent intent = new Intent();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, fullFileName);
						intent.setClass(ChatingActivity.this, PicturePreviewActivity.class);
						startActivityForResult(intent, PicturePreviewActivity.IMAGE_CHOICE);
					}else{
						Toast.makeText(this, "请选择图片文件", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// The camera result uses the saved mCamerUri; a file that fails the image check is
			// dropped without a message.
			case CropImageHelper.REQUEST_CAMERA:
				closeInput();
				imgUri = mCamerUri;
				String fullFileName = CropImageHelper.getImgLocalPath(getApplicationContext(),imgUri);
				MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(fullFileName);
				if (mediaFileType != null && MediaFile.isImageFileType(mediaFileType.fileType)) {
					Intent intent = new Intent();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fullFileName);
					intent.setClass(ChatingActivity.this, PicturePreviewActivity.class);
					startActivityForResult(intent, PicturePreviewActivity.IMAGE_CHOICE);
				}
				break;
			// The preview screen returns the path under EXTRA_OUTPUT. inSampleSize 2 halves each
			// dimension, e.g. 4000x3000 decodes to 2000x1500, before Utils.compressImage. The
			// upload reports back through this activity's IRequestCallback methods, and exceptions
			// here are only printed.
			case PicturePreviewActivity.IMAGE_CHOICE:
				if(data!=null){
				try {
						BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
						bmpFactoryOptions.inSampleSize = 2;
						String fullFileName1 = data.getStringExtra(MediaStore.EXTRA_OUTPUT);
						Bitmap bitmap = BitmapFactory.decodeFile(fullFileName1,bmpFactoryOptions);
						bitmap = Utils.compressImage(bitmap);
						Map<String, String> params = new HashMap<String, String>();
						params.put(HttpConstants.USER_NAME, LoginUtils.getUserName(this));
						params.put("image", "image0001.png");
						TaskMethod.UPLOAD_IMG5.newUploadRequest(params, this,
							bitmap, "icon.png", this, null, "5")
								.execute(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}

		}
	}

	@Override
	public void onPreExe(TaskMethod taskMethod) {
		
	}

	@Override
	public void onSuccess(TaskMethod taskMethod, Object responseObj) {
		// Only UPLOAD_IMG5 is handled. The returned ImageUrl's url is sent as an "image" message,
		// so it lands in the body's "url" field; RESULT_OK becomes this activity's result when it
		// finishes.
		if(responseObj!=null){
			switch (taskMethod) {
			case UPLOAD_IMG5:
				StringBuffer tag = new StringBuffer();
				ImageUrl imageUrl = (ImageUrl) responseObj;
				setResult(RESULT_OK);
				tag.append(imageUrl.getUrl());
				try {
					sendMessage(tag.toString(),"image");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod taskMethod, int errorCode,
			String errorMessage) {
		return false;
	}
	 
}
