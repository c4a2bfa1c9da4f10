/*
 * Runs in the background and turns incoming XMPP messages into stored notices, stored messages,
 * in-app broadcasts and status-bar notifications. When the service is created it registers three
 * packet listeners on the connection from XmppConnectionManager, one each for chat, normal and
 * groupchat messages. Each listener parses the JSON message body, saves a Notice through
 * NoticeManager and usually an IMMessage through MessageManager, then broadcasts the pair inside
 * the app. A notification is posted only when the matching chat screen is not in front. The
 * listeners are removed again in onDestroy.
 */
package com.quarinia.dingding.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.im.Notice;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MatchItemManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupActivity;
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.im.MsgInfomationActivity;
import com.quarinia.dingding.ui.im.SystemMessageListActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.util.LoginUtils;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IMChatService extends Service {
	
	/**
	 * Listener instances are kept in fields so onDestroy can remove the exact objects that
	 * initChatManager registered.
	 */
	private ChatListener cListener;
	private GroupChatListener groupChatListener;
	private NormalListener normalListener;
	private NotificationManager notificationManager;
	private Context context;

	@Override
	public void onCreate() {
		// The context is assigned before initChatManager runs because that method passes it to
		// XmppConnectionManager.getInstance.
		context = this;
		super.onCreate();
		initChatManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returning null means the service cannot be bound and only runs as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes the listeners added in initChatManager, so the connection stops calling into
		// this service after it is destroyed.
		XMPPConnection conn = XmppConnectionManager.getInstance(context).getConnection();
		conn.removePacketListener(cListener);
		conn.removePacketListener(normalListener);
		conn.removePacketListener(groupChatListener);
		super.onDestroy();
	}
	
	/**
	 * The NotificationManager is fetched here because every listener reaches setNotiType, which
	 * calls notify on it.
	 */
	private void initChatManager(){
		XMPPConnection conn = XmppConnectionManager.getInstance(context).getConnection();
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		cListener = this.new ChatListener();
		// The MessageTypeFilter means ChatListener only ever sees chat messages; the other two
		// filters split normal and groupchat messages the same way.
		conn.addPacketListener(cListener,new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		
		normalListener = this.new NormalListener();
		conn.addPacketListener(normalListener, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.normal));
		
		groupChatListener= this.new GroupChatListener();
		conn.addPacketListener(groupChatListener,new MessageTypeFilter(Message.Type.groupchat));
	}
	
	/**
	 * Builds a notification whose tap opens the given activity with "to", "nickName", "title" and
	 * the serialized groupInfo as extras. The group info is null for one-to-one and system
	 * messages.
	 */
	private void setNotiType(int iconId, String contentTitle, String contentText,Class activity,String from,String nickname,GroupInfo groupInfo) {
		Intent notifyIntent = new Intent(this, activity);
		Bundle bundle = new Bundle();
		bundle.putSerializable("groupInfo", groupInfo);
		notifyIntent.putExtra("to", from);
		notifyIntent.putExtra("nickName", nickname);
		notifyIntent.putExtra("title", contentTitle);
		notifyIntent.putExtras(bundle);
		// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent per target
		// activity, so a newer notification replaces the extras of an older one.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		myNoti.defaults = Notification.DEFAULT_LIGHTS;
		// recoverBuilder starts from the flags, icon, ticker and defaults set above, then adds the
		// title, text and tap intent.
		myNoti = Notification.Builder.recoverBuilder(this, myNoti).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(appIntent).build();
		// Id 0 is used for every call, so each new notification replaces the one currently shown.
		notificationManager.notify(0, myNoti);
	}
	
	/**
	 * Checks only the top activity of the most recent task. The match is by substring on the
	 * component string, so "ChatingActivity" matches a top activity such as
	 * com.quarinia.dingding.ui.im.ChatingActivity.
	 */
	public boolean isTopActivy(String cmdName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		String cmpNameTemp = null;
		
		if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
			cmpNameTemp = runningTaskInfos.get(0).topActivity.toString();
			Log.e("cmpname", "cmpname:"+cmdName );
		}
		
		if (null == cmpNameTemp) {
			return false;
		}
		
		// Returns false when no task info is available, and callers then post a notification.
		return cmpNameTemp.contains(cmdName);
	}
	
	/**
	 * Handles room messages. The sender JID has the form room@service/nick, and the room part is
	 * what identifies the group.
	 */
	class GroupChatListener implements PacketListener{

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message == null || message.getBody() == null) {
				return;
			} else if (message.getBody().equals("null")) {
				return;
			}
			
			String from = message.getFrom().split("/")[0];
			String fromUserId = StringUtils.parseResource(message.getFrom());
			String to = message.getTo();
			// The local part of our own JID is compared with the sender's nick below to spot our
			// own messages.
			String toUserId = message.getTo().split("@")[0];
			IMMessage msg = new IMMessage();
			Notice notice = new Notice();
			msg.setSendResult(0);
			String mType = "";
			String content = "";
			String title = "";
			int source = 0;
			String time="";
			String avatar="";
			String group_avatar="";
			String nickname="";
			int gender = 0;
			// optDouble returns NaN for a missing key, so a body without lat or lng leaves these
			// fields NaN rather than 0.
			double lat = 0;
			double lng = 0;
			try {
				message.getBody();
				JSONObject data = new JSONObject(message.getBody());
				if (data != null) {
					mType = data.optString("mtype");
					content = data.optString("body");
					source = data.optInt("source");
					time=data.optString("time");
					lat = data.optDouble("lat");
					lng = data.optDouble("lng");
					title=data.optString("title");
					group_avatar=data.optString("group_avatar");
					
					
					// The body field is read twice: as a string holding the message content, and
					// as an object that carries the sender's user data.
					JSONObject user_js=data.optJSONObject("body").optJSONObject("user");
					avatar=user_js.optString("avatar");
					gender = user_js.optInt("gender");
					nickname=user_js.optString("nick");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The registration filter passes only groupchat messages, so this branch runs for
			// every packet that reaches this listener.
			if (message.getType().equals(Message.Type.groupchat)) {
				String msgContent = "";
				try {
					// The body string is parsed again. Text messages take "content", image
					// messages take "url", and any other mtype, or a body that is not JSON, leaves
					// the content empty.
					JSONObject msgdata = new JSONObject(content);
					if (msgdata != null) {
						if (mType.equals("text")) {
							msgContent = msgdata.optString("content");
						} else if (mType.equals("image")) {
							msgContent = msgdata.optString("url");
						} else {
							msgContent = "";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				notice.setTitle(title+" 群信息");
				notice.setContent(msgContent);
				notice.setNoticeType(4);
				notice.setFrom(from);
				// A message echoed back from the room for our own nick is already read
				if (fromUserId.equals(toUserId)) {
					notice.setStatus(0);
				} else {
					notice.setStatus(1);
				}
				notice.setNoticeTime(System.currentTimeMillis()+"");
				notice.setIsfriend(0);
				NoticeManager noticeManager = NoticeManager.getInstance(context);

				// A return value of -1 means the notice was not saved, and in that case no
				// broadcast or notification is sent.
				long noticeId = noticeManager.saveNotice(notice);
				msg.setmCate(6);
				msg.setSendResult(0);
				msg.setFromSubJid(from);
				msg.setSendResult(0);
				msg.setmType(mType);
				msg.setGroupName(title);
				msg.setContent(msgContent);
				msg.setTime(time);
				// isReceived 1 marks our own echoed message and 0 marks a message from another
				// member. Only 0 is stored and announced.
				msg.setIsReceived(fromUserId.equals(toUserId) ? 1 : 0);
				msg.setFromUserId(fromUserId);
				msg.setGroupId(from);
				msg.setFromTo(to);
				msg.setSource(source);
				msg.setLat(lat);
				msg.setLng(lng);
				msg.setAvatar(avatar);
				msg.setGroup_avatar(group_avatar);
				msg.setGender(gender);
				msg.setNickname(nickname);
				
				GroupInfo groupInfo = new GroupInfo();
				// The room's local part must parse as a long, so a room named "12345" gives group
				// id 12345.
				groupInfo.setGroupid(Long.valueOf(from.split("@")[0]));
				groupInfo.setGroupname(title);
				groupInfo.setGroupavatar(group_avatar);
				
				if (msg.getIsReceived() == 0) {
					MessageManager.getInstance(context).saveGroupIMMessage(msg);
				}
				if (noticeId != -1&&msg.getIsReceived()!=1) {
					Intent intent = new Intent("group.newmessage");
					intent.setPackage(getPackageName());
					Bundle bundle = new Bundle();
					bundle.putSerializable("immessage.key", msg);
					bundle.putSerializable("notice", notice);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					// If the group chat screen is already on top, no notification is posted and
					// the room's notices are set to status 0 instead.
					if (!isTopActivy("ChatingGroupActivity")) {
						if (mType.equals("image")) {
							setNotiType(R.drawable.dingding_logo,
									notice.getTitle(), "[图片]",
									ChatingGroupActivity.class, from,null,groupInfo);
						} else {
							setNotiType(R.drawable.dingding_logo,
									notice.getTitle(), notice.getContent(),
									ChatingGroupActivity.class, from,null,groupInfo);
						}
					}else {
						NoticeManager.getInstance(context).updateStatusByFrom(from, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Handles one-to-one chat messages. The source field selects the path: 1 carries a match item,
	 * 2 a help message, and any other value a normal chat.
	 */
	class ChatListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {

			Message message = (Message) packet;
			if (message == null || message.getBody() == null) {
				return;
			} else if (message.getBody().equals("null")) {
				return;
			}

			String from = message.getFrom().split("/")[0];
			// For "42@host/phone", from becomes "42@host" and userid becomes "42", which is used
			// for the friend lookup.
			String userid = from.split("@")[0];
			
			IMMessage msg = new IMMessage();
			SendMatchItem item = new SendMatchItem();
			Notice notice = new Notice();
			msg.setSendResult(0);
			String mType = "";
			String content = "";
			int source = 0;
			String time="";
			String avatar="";
			String nickname="";
			int gender = 0;
			double lat = 0;
			double lng = 0;
			try {
				JSONObject data = new JSONObject(message.getBody());
				if (data != null) {
					mType = data.optString("mtype");
					content = data.optString("body");
					time=data.optString("time");
					lat = data.optDouble("lat");
					lng = data.optDouble("lng");
					source = data.optInt("source");
					if (source==2) {
						JSONObject user_js=data.optJSONObject("body").optJSONObject("user");
						avatar=user_js.optString("avatar");
						nickname=user_js.optString("nick");
						gender = user_js.optInt("gender");
					}else if (source ==1) {
						JSONObject user_js=data.optJSONObject("body").optJSONObject("user");
						avatar=user_js.optString("avatar");
						nickname=user_js.optString("nick");
						gender = user_js.optInt("gender");
					}else {
						// For sources other than 1 and 2, the sender's avatar, nickname and gender
						// sit at the top level of the JSON instead of under body.user.
						avatar=data.optString("headImage");
						nickname=data.optString("nickname");
						gender = data.optInt("gender");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (message.getType().equals(Message.Type.chat)) {
				String msgContent = "";
				try {
					JSONObject msgdata = new JSONObject(content);
					if (msgdata != null) {
						if (mType.equals("text")) {
							msgContent = msgdata.optString("content");
						} else if (mType.equals("image")) {
							msgContent = msgdata.optString("url");
						} else {
							msgContent = "";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Source 1 carries a match item instead of a chat message
				if (source == 1) {
					try {
						// For source 1, the extracted text content is itself a JSON match item, so
						// an mtype other than text or image leaves it empty and parsing fails.
						JSONObject sm_item = new JSONObject(msgContent);
						item.setUserid(sm_item.optLong("userid"));
						item.setNickname(sm_item.optString("nickname"));
						item.setGender(sm_item.optInt("gender"));
						item.setTagtype(sm_item.optInt("tagtype")+"");
						item.setKeyword(sm_item.optString("keyword"));
						item.setContent(sm_item.optString("content"));
						item.setTime(sm_item.optString("time"));
						item.setAuthstatus(sm_item.optInt("authstatus"));
						item.setDistance(sm_item.optInt("distance"));
						item.setAvatar(sm_item.optString("avatar"));
						// The "new_matchItem" broadcast is sent only when the save does not return
						// -1.
						long findUserMatchItem =MatchItemManager.getInstance(IMChatService.this).saveOrUpdateMatchItem(item);
						if (findUserMatchItem!=-1) {
							Intent intent = new Intent("new_matchItem");
							Bundle bundle = new Bundle();
							bundle.putString("new_matchItem", "new_matchItem");
							intent.putExtras(bundle);
							IMChatService.this.sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					// isfriend is 0 for a known friend and 1 for a stranger, on both the notice
					// and the message.
					UserInfo friend = FriendManager.getInstance(IMChatService.this.context).getFriend(userid);
					
					if (friend != null) {
						notice.setIsfriend(0);
					} else {
						notice.setIsfriend(1);
					}
					notice.setTitle("聊天或救命信息");
					notice.setContent(msgContent);
					notice.setNoticeType(3);
					notice.setFrom(from);
					// Help messages (source 2) are stored with status 0 and other chats with
					// status 1.
					if (source==2||source==1) {
						notice.setStatus(0);
					}else {
						notice.setStatus(1);
					}
					notice.setNoticeTime(time);
					NoticeManager noticeManager = NoticeManager
							.getInstance(context);

					long noticeId = noticeManager.saveNotice(notice);
					if (friend != null) {
						msg.setIsfriend(0);
					} else {
						msg.setIsfriend(1);
					}
					
					
					msg.setmCate(5);
					msg.setSendResult(0);
					msg.setFromSubJid(from);
					// The receiver JID is rebuilt from the logged-in user id and server name,
					// giving for example "7@host".
					msg.setFromTo(LoginUtils.getUserId(getBaseContext()) + "@" + LoginUtils.getXmppserversid(getBaseContext()));
					msg.setSendResult(0);
					msg.setContent(msgContent);
					msg.setTime(time);
					msg.setIsReceived(0);
					msg.setmType(mType);
					msg.setSource(source);
					msg.setLat(lat);
					msg.setLng(lng);
					msg.setAvatar(avatar);
					msg.setNickname(nickname);
					msg.setGender(gender);
					
					// helpmsg stays null unless source is 2, and the broadcast carries it either
					// way under "helpmsg".
					HistoryChatBean helpmsg = null;
					if (source==2) {
						helpmsg = new HistoryChatBean();
						helpmsg.setFrom(from);
						helpmsg.setNoticeTime(msg.getTime());
						helpmsg.setNickname(nickname);
						helpmsg.setGender(gender);
						helpmsg.setContent(msgContent);
						helpmsg.setLat(lat);
						helpmsg.setLng(lng);
						helpmsg.setAvatar(avatar);
					}
					
					// The message is saved whether or not the notice was saved, but the broadcast
					// and notification depend on the notice id.
					MessageManager.getInstance(context).saveIMMessage(msg);
					if (noticeId != -1) {
						Intent intent = new Intent("chat.newmessage");
						intent.setPackage(getPackageName());
						Bundle bundle = new Bundle();
						bundle.putSerializable("immessage.key", msg);
						bundle.putSerializable("notice", notice);
						bundle.putSerializable("helpmsg", helpmsg);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						// Help messages always post a notification that opens MainActivity, even
						// when the chat screen is on top.
						if (source == 2) {
							setNotiType(R.drawable.dingding_logo,nickname + " 救命消息", notice.getContent(),
									MainActivity.class, from,nickname,null);
						}else if (!isTopActivy("ChatingActivity")) {
							if (mType.equals("image")) {
								setNotiType(R.drawable.dingding_logo,nickname + " 新消息", "[图片]",
										ChatingActivity.class, from,nickname,null);
							} else {
								setNotiType(R.drawable.dingding_logo,nickname + " 新消息", notice.getContent(),
										ChatingActivity.class, from,nickname,null);
							}
						}else {
							NoticeManager.getInstance(context).updateStatusByFrom(from, 0);
						}
					}
				}
			}

		}
	}
	
	
	/**
	 * Handles normal-type messages such as system notices and friend or group requests, and builds
	 * the notice text from the body.
	 */
	class NormalListener implements PacketListener{

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (message == null || message.getBody() == null) {
				return;
			} else if (message.getBody().equals("null")) {
				return;
			}

			String from = message.getFrom().split("/")[0];
			String senderId = from.split("@")[0];
			IMMessage msg = new IMMessage();
			Notice notice = new Notice();
			msg.setSendResult(0);
			JSONObject data = null;
			String mType = "";
			String content = "";
			int source = 0;
			String time="";
			double lat = 0;
			double lng = 0;
			try {
				data = new JSONObject(message.getBody());
				if (data != null) {
					mType = data.optString("mtype");
					content = data.optString("body");
					source = data.optInt("source");
					time=data.optString("time");
					lat = data.optDouble("lat");
					lng = data.optDouble("lng");
					
					// Every mtype except "auth" needs a JSON body with a "user" member. A
					// JSONException here skips the rest of the parse, but data stays set.
					if (!mType.equals("auth")) {
						JSONObject contentJO = new JSONObject(content);
						// The user member is read as a string and parsed again, so it must hold
						// JSON text or an object.
						JSONObject userJO = new JSONObject(contentJO.optString("user"));
						
						if (mType.equals("joingroup")||mType.equals("addfriend")) {
							notice.setContent(userJO.optString("nick")+":"+contentJO.optString("reason"));
						}
						
						if (mType.equals("groupok")) {
							notice.setContent(userJO.optString("nick")+"已同意您加入群");
						}
						
						if (mType.equals("friendok")) {
							notice.setContent(userJO.optString("nick")+"已同意成为您的好友");
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (message.getType().equals(
					org.jivesoftware.smack.packet.Message.Type.normal)) {
				// Without a parsed body nothing is saved or broadcast.
				if (data == null) {
					return;
				}
				notice.setNoticeType(2);
				notice.setFrom(from);
				notice.setStatus(1);
				notice.setNoticeTime(time);
				String notice_title = "新消息";
				// The sender id decides the message category
				if (!TextUtils.isEmpty(from)) {
					if (senderId.equals("1001")) {
						msg.setmCate(1);
						notice_title="系统通知";
					}else if (senderId.equals("1004")) {
						msg.setmCate(2);
						notice_title="公告";
					}else if (senderId.equals("1003")) {
						msg.setmCate(3);
						notice_title="广告";
					}else if (senderId.equals("1002")) {
						msg.setmCate(4);
						notice_title="新闻";
					}else {
						notice_title="会话消息";
						msg.setmCate(5);
					}
				}
				notice.setTitle(notice_title);
				NoticeManager noticeManager = NoticeManager.getInstance(context);
				long noticeId = noticeManager.saveNotice(notice);
				msg.setFromSubJid(from);
				msg.setFromTo(LoginUtils.getUserId(getBaseContext()) + "@" + LoginUtils.getXmppserversid(getBaseContext()));
				msg.setSendResult(0);
				// Unlike the chat listeners, the raw body string is stored as content, not a field
				// extracted from it.
				msg.setContent(content);
				msg.setTime(time);
				msg.setIsReceived(0);
				msg.setmType(mType);
				msg.setSource(source);
				msg.setLat(lat);
				msg.setLng(lng);
				
				MessageManager.getInstance(context).saveIMMessage(msg);
				if (noticeId != -1) {
					Intent intent = new Intent("system.newmessage");
					intent.setPackage(getPackageName());
					Bundle bundle = new Bundle();
					bundle.putSerializable("immessage.key", msg);
					bundle.putSerializable("notice", notice);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				
					// Notices from sender "1001" open the system message list, and every other
					// sender opens the message information screen.
					if (senderId.equals("1001")) {
						setNotiType(R.drawable.dingding_logo, notice_title, notice.getContent(), SystemMessageListActivity.class, from,null,null);
					}else {
						setNotiType(R.drawable.dingding_logo, notice_title, notice.getContent(), MsgInfomationActivity.class, from,null,null);
					}
				}
			}
		
		}
	}
}
