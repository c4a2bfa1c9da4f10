/*
 * Runs a group chat screen: it loads this group's stored messages ten per page, joins the XMPP
 * multi-user room for the group, and shows the messages in a list. Typed text, and images from the
 * camera or gallery, are sent through the room as a JSON envelope. Each sent message is then saved
 * locally and broadcast as "group.newmessage", so the same receiver that handles incoming messages
 * also appends the user's own messages. The message_pool list is shared by the adapter, the
 * scroll-to-top paging and that receiver. An image goes from capture or pick, to the preview
 * activity, to the upload task, and finally to onSuccess, which sends the returned url as an image
 * message.
 */
package com.quarinia.dingding.ui.chatgroup.fragment;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.im.JsonMessage;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupActivity;
import com.quarinia.dingding.ui.im.PicturePreviewActivity;
import com.quarinia.dingding.ui.im.adapter.MessageListAdapter;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.MediaFile;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatingGroupFragment extends BaseFragment implements IRequestCallback,OnEditorActionListener{
	private final int RECEIVE = 1;
	/**
	 * Uri returned by the camera launch; it is kept until the REQUEST_CAMERA result turns it into
	 * a file path.
	 */
	private Uri mCamerUri;
	private Button sendButton,voiceOrTextButton;
	private ListView listView;
	private MessageListAdapter adapter=null;
	private EditText messageInput = null;
	/**
	 * The list the adapter displays. initData replaces it, older pages are merged into it while
	 * scrolling, and the receiver appends live messages to it.
	 */
	protected List<IMMessage> message_pool = new ArrayList<IMMessage>();
	
	private GroupInfo mGroupInfo;
	private XMPPConnection connection ;
	/**
	 * Stays null when no connection existed in initData. sendMessage then throws, and the send
	 * handlers catch this and report a failed send.
	 */
	private MultiUserChat muc ;
	/**
	 * Written by onScroll and read when scrolling stops, to detect that the list is at its top.
	 */
	private int firstVisibleItem;
	/**
	 * Page 1 is loaded by initData. Each stop at the top increments the page before loading, so
	 * the first load requests page 2, then 3, and so on.
	 */
	private int currentPage = 1;
	private CropImageHelper mImageHelper;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		init();
	}

	/**
	 * Order matters: initData sets mGroupInfo and message_pool, which initTitle and initViews
	 * read, and findViewByIds must run before setListeners and initViews use the views. The
	 * receiver registered here is unregistered in onDestroy.
	 */
	public void init() {
		setContentView(R.layout.layout_chating_group);
		initData();
		initTitle();
		findViewByIds();
		setListeners();
		initViews();
		// The group detail response replaces mGroupInfo in onSuccess.
		getDataFromServers(TaskMethod.GET_GROUP_DETAIL);
		IntentFilter filter = new IntentFilter();
		filter.addAction("group.newmessage");
		// From API 33 a runtime receiver must declare whether it is exported; here it is not. On
		// older versions the sender must instead hold HttpConstants.MESSAGE_PERMISSION.
		if (Build.VERSION.SDK_INT >= 33)
			getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			getContext().registerReceiver(receiver, filter, HttpConstants.MESSAGE_PERMISSION, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void initData() {
		mImageHelper = new CropImageHelper(this, getContext(), true);
		// The "groupInfo" argument is required; every room JID is built from its group id.
		mGroupInfo = (GroupInfo) getArguments().getSerializable("groupInfo");
		
		// Resets the stored notice status for this room to 0 before the history is loaded.
		NoticeManager.getInstance(getContext()).updateStatusByFrom(mGroupInfo.getGroupid() + "@" + LoginUtils.getGroupchatsid(getContext()), 0);
		// Asks for page 1 with a page size of 10; addNewMessage uses the same size for later
		// pages.
		message_pool = MessageManager.getInstance(getContext()).getGroupMessageListByFrom(mGroupInfo.getGroupid() + "@" + LoginUtils.getGroupchatsid(getContext()), 1, 10);
		if(message_pool!=null&&message_pool.size()>0){
			Collections.sort(message_pool);
		}
		connection = XmppConnectionManager.getInstance(getContext()).getConnection();
		if(connection!=null){
			muc = new MultiUserChat(connection, mGroupInfo.getGroupid()+"@"+LoginUtils.getGroupchatsid(getContext()));
			// A join failure is only printed. The fragment carries on with the same room object.
			try {
				muc.join(LoginUtils.getUserId(getContext()));
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			// Broadcasts "update_group" with an empty bundle, but only when a connection existed.
			Intent userIntet = new Intent("update_group");
            Bundle bundle= new Bundle();  
            userIntet.putExtras(bundle);
            getContext().sendBroadcast(userIntet); 
		}
	}

	protected void initTitle() {
		if (TextUtils.isEmpty(mGroupInfo.getGroupname()))
			setTitle(R.string.app_name);
		else
			setTitle(mGroupInfo.getGroupname());
		setLeft("");
		setRight(null);
		// The right button opens the group detail screen through onRightClick.
		getRightButton().setImageResource(R.drawable.group_icon);
	}
	
	@Override
	protected void onRightClick(View v) {
		ChatGroupDetailFragment fragment = new ChatGroupDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("flag", "self");
		bundle.putSerializable("groupInfo", mGroupInfo);
		fragment.setArguments(bundle);
		// Request code 93 matches the case in onActivityResult. If the detail screen returns
		// RESULT_OK, this activity finishes with RESULT_OK as well.
		fragment.setTargetFragment(this, 93);
		FragmentTransform.showFragments(getFragmentManager(), fragment, ChatingGroupActivity.FRAGMENT_CHAT_GROUP_DETAIL, true);
	}
	
	protected void findViewByIds() {
		voiceOrTextButton = (Button) findViewById(R.id.voiceOrTextButton);
		sendButton = (Button) findViewById(R.id.sendButton);
		listView = (ListView) findViewById(R.id.chat_list);
		listView.setCacheColorHint(0);
		messageInput = (EditText) findViewById(R.id.chat_content);
	}

	protected void setListeners() {
		//停在顶部时加载更早的消息，手指触屏滑动时收起输入法
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Older history loads only when scrolling has stopped with row 0 visible. For
					// example, with 10 messages shown, page 2 is requested. If it returns 10 rows,
					// the selection moves to index 9, which keeps the old view in place. An empty
					// page still advances currentPage.
					if (firstVisibleItem == 0) {
						int addNewSize = addNewMessage(++currentPage);
						if (addNewSize > 0) {
							adapter.refreshList(message_pool);
							// This assumes the older messages sort ahead of the existing ones, so
							// addNewSize - 1 is the last of the added rows.
							listView.setSelection(addNewSize - 1);
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					closeInput();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ChatingGroupFragment.this.firstVisibleItem = firstVisibleItem;
			}
		});
		
		messageInput.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the input box jumps to the newest message.
				listView.setSelection(message_pool.size() - 1);
			}
		});
		
		messageInput.setOnEditorActionListener(this);
		
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = messageInput.getText().toString();
				// Only the exact empty string is rejected, so input made only of whitespace is
				// sent. The 100-character limit applies only on this button path.
				if ("".equals(msg)) {
					Toast.makeText(getContext(), "不能为空", Toast.LENGTH_SHORT).show();
				} else if (msg.length() > 100) {
					Toast.makeText(getContext(), "最多不能超过100字", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The input is cleared only after sendMessage returns. On any exception
						// the text is put back.
						sendMessage(msg,"text");
						messageInput.setText("");
					} catch (Exception e) {
						Toast.makeText(getContext(), "信息发送失败", Toast.LENGTH_SHORT).show();
						messageInput.setText(msg);
					}
				}
				// Jumps to the bottom whether the send succeeded or not.
				listView.setSelection(message_pool.size() - 1);
			}
		});
		
		voiceOrTextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item order must match the indices in listener: 0 is the camera and 1 is the
				// local gallery.
				String[] items = {getString(R.string.send_camera), getString(R.string.send_local)};
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getString(R.string.send_picture_path));
				builder.setItems(items, listener);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				builder.show();
			}
		});
	}
	
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:	// 相机
				selectCamera();
				break;
			case 1:	// 本地图库
				selectLocalPicture();
				break;
			default:
				break;
			}
		}
	};

	public void selectLocalPicture() {
		mImageHelper.goImageChoice();
	}

	public void selectCamera() {
		// The saved Uri is read again when the camera result arrives.
		mCamerUri = mImageHelper.goCamera();
	}

	/**
	 * 输入法发送消息的监听
	 * 
	 * @category OnEditorActionListener
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only IME_ACTION_SEND sends a message. Unlike the send button, this path has no length
		// limit. The method returns true for every action id.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEND:
			String chat_msg = messageInput.getText().toString();
			if ("".equals(chat_msg)) {
				Toast.makeText(getContext(), "不能为空", Toast.LENGTH_SHORT).show();
			} else {
				try {
					sendMessage(chat_msg,"text");
					messageInput.setText("");
				} catch (Exception e) {
					Toast.makeText(getContext(), "信息发送失败", Toast.LENGTH_SHORT).show();
					messageInput.setText(chat_msg);
				}
			}
			listView.setSelection(message_pool.size() - 1);
			break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Builds an envelope holding location, time, group and sender fields, plus a body holding the
	 * content or url and a user object, and sends it to the room. Only after the send returns does
	 * it build the local IMMessage, save it and broadcast it. Any exception, including a null muc
	 * or a non-numeric user id, propagates to the caller.
	 */
	protected void sendMessage(String msg,String type)  throws Exception  {
		JsonMessage jsonmessage = new JsonMessage();
		jsonmessage.mtype = type;
		
		jsonmessage.lat = (float) LocationServer.getInstance().getLatitude();
		jsonmessage.lng = (float) LocationServer.getInstance().getLontitude();
		jsonmessage.time = System.currentTimeMillis();
		jsonmessage.source = 0;
		jsonmessage.title = mGroupInfo.getGroupname();
		jsonmessage.avatar = LoginUtils.getUserImageUrl(getContext());
		jsonmessage.group_avatar = mGroupInfo.getGroupavatar();
		jsonmessage.gender = LoginUtils.getGender(getContext());
		
		JsonObject json = new JsonObject();
		json.addProperty("mtype", jsonmessage.mtype);
		json.addProperty("lat", jsonmessage.lat);
		json.addProperty("lng", jsonmessage.lng);
		json.addProperty("time", jsonmessage.time);
		json.addProperty("source", jsonmessage.source);
		json.addProperty("mtype", jsonmessage.mtype);
		json.addProperty("title", jsonmessage.title);
		json.addProperty("avatar", jsonmessage.avatar);
		json.addProperty("group_avatar", jsonmessage.group_avatar);
		json.addProperty("gender", jsonmessage.gender);
		JsonObject body = new JsonObject();
		// "image" places msg under "url"; "text" and every other type place it under "content".
		if(type.equals("text")){
			body.addProperty("content", msg);	
		}else if(type.equals("image")){
			body.addProperty("url", msg);
		}else{
			body.addProperty("content", msg);
		}
		JsonObject user = new JsonObject();
		// Integer.valueOf throws NumberFormatException if the stored user id is not numeric, so
		// nothing is sent.
		user.addProperty("uid", Integer.valueOf(LoginUtils.getUserId(getContext())));
		user.addProperty("nick", LoginUtils.getNickName(getContext()));
		user.addProperty("avatar", jsonmessage.avatar);
		user.addProperty("gender", jsonmessage.gender);
		body.add("user", user);
		
		json.add("body", body);
		jsonmessage.body = body.toString();
		String content = json.toString();

		// This timestamp is taken separately from jsonmessage.time, so the two can differ by a few
		// milliseconds.
		String time = System.currentTimeMillis() + "";
		
		Message message = muc.createMessage();
		// The resource part is the user id, the same nickname used in muc.join.
		message.setFrom(mGroupInfo.getGroupid()+"@"+LoginUtils.getGroupchatsid(getContext())+"/"+LoginUtils.getUserId(getContext()));
		message.setProperty("immessage.time", time);// 消息发送时间
		message.setBody(content);
		muc.sendMessage(message);
		
		IMMessage newmsg = new IMMessage();
		newmsg.setSendResult(0);
		newmsg.setmCate(6);
		newmsg.setSendResult(0);
		newmsg.setFromSubJid(mGroupInfo.getGroupid() + "@" + LoginUtils.getGroupchatsid(getContext()));
		newmsg.setmType(jsonmessage.mtype);
		newmsg.setGroupName(mGroupInfo.getGroupname());
		// The local copy stores the raw msg, which is the text or the image url, not the JSON
		// envelope.
		newmsg.setContent(msg);
		newmsg.setTime(jsonmessage.time + "");
		newmsg.setIsReceived(1);
		newmsg.setFromUserId(LoginUtils.getUserId(getContext()));
		newmsg.setGroupId(mGroupInfo.getGroupid()+"@"+LoginUtils.getGroupchatsid(getContext()));
		newmsg.setFromTo(LoginUtils.getUserId(getContext())+"@"+LoginUtils.getXmppserversid(getContext())+"/app");
		newmsg.setSource(jsonmessage.source);
		newmsg.setLat(jsonmessage.lat);
		newmsg.setLng(jsonmessage.lng);
		newmsg.setAvatar(jsonmessage.avatar);
		newmsg.setGroup_avatar(jsonmessage.group_avatar);
		// This parse runs after the network send. A non-numeric gender therefore throws after the
		// message has already gone out, and it is neither saved nor broadcast.
		newmsg.setGender(Integer.valueOf(jsonmessage.gender));
		MessageManager.getInstance(getContext()).saveGroupIMMessage(newmsg);
		/**
		 * 发送给自已的message，自已同时也能接收到
		 */
		Intent msgIntet = new Intent("group.newmessage");
		msgIntet.setPackage(getContext().getPackageName());
		Bundle bundle = new Bundle();
		bundle.putSerializable("immessage.key", newmsg);
		msgIntet.putExtras(bundle);
		getContext().sendBroadcast(msgIntet);
	}
	
	/**
	 * Broadcasts "group.newmessage" within this package through the activity, carrying only a "to"
	 * extra.
	 */
	private void sendNoti(String from){
		Intent msgIntet = new Intent("group.newmessage");
		msgIntet.setPackage(getContext().getPackageName());
		msgIntet.putExtra("to",from);
		getActivity().sendBroadcast(msgIntet);
	}
	
	/**
	 * 刷新界面数据
	 * @param msglist 要显示的消息列表
	 */
	protected void refreshMessage(List<IMMessage> msglist) {
		adapter.refreshList(msglist);
	}

	/**
	 * Fetches one page of 10 and merges it into the pool, then re-sorts the whole pool. It returns
	 * how many rows were added, or 0 for a null or empty page. Rows already present are not
	 * filtered out.
	 */
	protected int addNewMessage(int currentPage) {
		List<IMMessage> newMsgList = MessageManager.getInstance(getContext()).getGroupMessageListByFrom(mGroupInfo.getGroupid()+"@"+LoginUtils.getGroupchatsid(getContext()),currentPage,10);
		int addNum = 0;
		if (newMsgList != null && newMsgList.size() > 0) {
			message_pool.addAll(newMsgList); // 添加新数据
			Collections.sort(message_pool);
			addNum = newMsgList.size(); // 新消息条数
		}
		return addNum;
	}
	
	protected void initViews() {
		// The adapter receives the same list object that the paging and receiver code later
		// change.
		adapter = new MessageListAdapter(getContext(), message_pool, listView);
		listView.setAdapter(adapter);
		adapter.refreshList(message_pool);
	}
	
	/**
	 * 接收新群消息的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("group.newmessage".equals(action)){
				IMMessage msg = (IMMessage) intent.getSerializableExtra("immessage.key");
				// Accepts only the types "text", "image" and "mix", and only for this room's id.
				// Broadcasts for other groups share the action and are ignored here.
				if((msg.getmType().equals("text") || msg.getmType().equals("image") || msg.getmType().equals("mix"))
						&& (mGroupInfo.getGroupid() + "@" + LoginUtils.getGroupchatsid(getContext())).equals(msg.getGroupId())){
					// Appended without sorting, so live messages stay in arrival order at the end.
					message_pool.add(msg);
					refreshMessage(message_pool);
				}
			}
		}
	};

	/**
	 * GET_GROUP_DETAIL and GROUP_EXIT both send {"groupid": id}; any other method sends an empty
	 * JSON object. Results arrive through this fragment's callbacks.
	 */
	protected void getDataFromServers(TaskMethod taskMethod) {
		JSONObject json = new JSONObject();
		switch (taskMethod) {
		case GET_GROUP_DETAIL:
			try {
				json.put("groupid", mGroupInfo.getGroupid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GROUP_EXIT:
			try {
				json.put("groupid", mGroupInfo.getGroupid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		taskMethod.newRequest(null, getContext(), this, json).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 93:
				getActivity().setResult(getActivity().RESULT_OK);
				getActivity().finish();
				break;
			case CropImageHelper.REQUEST_CAMERA: {
				closeInput();
	    		// Resolves the Uri saved by selectCamera. If the file is not recognised as an
	    		// image, nothing happens.
	    		final String path = CropImageHelper.getImgLocalPath(getContext(), mCamerUri);
				MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(path);
				if (null != mediaFileType) {
					if (MediaFile.isImageFileType(mediaFileType.fileType)) {
						Intent intent = new Intent();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
						intent.setClass(getContext(),
								PicturePreviewActivity.class);
						startActivityForResult(intent,
								PicturePreviewActivity.IMAGE_CHOICE);
					}
				}

			}
			break;
			case CropImageHelper.REQUEST_ALBUM:
				closeInput();
				if (null != data) {
					Uri uri = data.getData();
					final String path = CropImageHelper.getImgLocalPath(getContext(), uri);
					MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(path);
					// Only picked image files go on to the preview; anything else shows a toast.
					if (null != mediaFileType && MediaFile.isImageFileType(mediaFileType.fileType)) {
						Intent intent = new Intent();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
						intent.setClass(getActivity(), PicturePreviewActivity.class);
						startActivityForResult(intent, PicturePreviewActivity.IMAGE_CHOICE);
					} else {
						Toast.makeText(getContext(), "请选择图片文件", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case PicturePreviewActivity.IMAGE_CHOICE:
				if (null != data) {
					try {
						BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
						// A sample size of 2 decodes at half the width and height, a quarter of
						// the pixels. For example, 4000x3000 is decoded as 2000x1500.
						bmpFactoryOptions.inSampleSize = 2;
						Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra(MediaStore.EXTRA_OUTPUT), bmpFactoryOptions);
						// 用户校验的参数
						Map<String, String> params = new HashMap<String, String>();
						params.put(HttpConstants.USER_NAME, LoginUtils.getUserName(getContext()));
						params.put("image", "image0001.png");
						// 网络任务调用及回调
						TaskMethod.UPLOAD_IMG5.newUploadRequest(params, getContext(), bitmap, "icon.png", this, null, "5")
						.execute(2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		getContext().unregisterReceiver(receiver);
	}


	@Override
	public void onPreExe(TaskMethod taskMethod) {
		
	}

	@Override
	public void onSuccess(TaskMethod taskMethod, Object result) {
		if(result != null) {
			switch (taskMethod) {
			// The uploaded image's url becomes the body of an image message. A failed send is only
			// printed.
			case UPLOAD_IMG5: {
				StringBuffer msg = new StringBuffer();
				ImageUrl imageUrl = (ImageUrl) result;
				getContext().setResult(getContext().RESULT_OK);
				msg.append(imageUrl.getUrl());
				try {
					sendMessage(msg.toString(),"image");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case GET_GROUP_DETAIL:
				// The server's detail replaces the group info, so later messages use its name and
				// avatar.
				mGroupInfo = (GroupInfo) result;
				break;
			case GROUP_EXIT:
				// After leaving the group, the activity finishes with RESULT_OK.
				Toast.makeText(getContext(), "退群成功！", Toast.LENGTH_SHORT).show();
				getContext().setResult(getContext().RESULT_OK);
				getContext().finish();
				break;
			default:
				break;
			}
		}
	}


	@Override
	public boolean onError(TaskMethod taskMethod, int status, String message) {
		// Errors from every task produce no feedback in this screen.
		return false;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
