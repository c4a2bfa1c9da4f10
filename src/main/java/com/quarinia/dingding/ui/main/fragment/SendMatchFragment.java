/*
 * Shows one list that mixes unread chat history from non-friends with match results, either passed
 * in through the arguments or fetched page by page from the server, and lets the user open a chat
 * from any row or send one typed text to all selected match users over XMPP. The list, the adapter
 * and the broadcast receiver share the same `list` object, so every change is followed by
 * notifyDataSetChanged on the main-thread handler. A 60-second countdown runs on that handler.
 * When it ends, backToMain hands key, title and current match data back to the target fragment. A
 * broadcast can restart the countdown, and leaving for the keyword screen stops it until that
 * screen returns request code 1000.
 */
package com.quarinia.dingding.ui.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.fortysevendeg.android.swipelistview.listview.BaseSwipeListViewListener;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.im.JsonMessage;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.dao.main.SendMatchInfo;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.main.adapter.SpeakAdapter;
import com.quarinia.dingding.util.LoginUtils;
import com.google.gson.JsonObject;
import com.refreshlistview.XListSwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送匹配
 */
public class SendMatchFragment extends BaseFragment implements IRequestCallback, XListSwipeListView.IXListViewListener{

	private static final String TAG = "SendMatchFragment";
	private XListSwipeListView mSendMatchLv;
	private LinearLayout mSendMatchNextBt;
	private LinearLayout mSendMatchGroupBt;
	private SpeakAdapter mSpeakAdapter;
	private List<SendMatchItem> mSendMatchItemList ;
	/**
	 * Value sent as "sendtimes". It starts at 1 and the next button raises it, so requests carry 2
	 * and then 3. A third press reaches 4, falls back to 3 and sends no request.
	 */
	private int mSendTimes = 1;
	private SendMatchInfo sendMatchInfo;
	private int mWidth, mHeight,mKey;
	private String mTitle;
	/**
	 * Set by the next button so that the next successful match response replaces the rows instead
	 * of adding to them. onSuccess clears it again.
	 */
	private boolean nextSend = false;
	/**
	 * Backing list handed to the adapter through setList. It holds both HistoryChatBean and
	 * SendMatchItem rows, and code elsewhere tells them apart with instanceof.
	 */
	private List<Object> list = new ArrayList<Object>();
	List<HistoryChatBean> chatMsg;
	private MsgReceiver receiver;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the fragment. What 0
	 * comes from the countdown and what 1 from MsgReceiver.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				backToMain();
				break;
			// Rebuilds the rows with unread chat history first and the match items of every page
			// loaded after. Load-more is enabled only when at least one row exists.
			case 1:
				List<Object> matchRows = new ArrayList<Object>();
				for (Object row : list)
					if (row instanceof SendMatchItem)
						matchRows.add(row);
				list.clear();
				list.addAll(chatMsg);
				list.addAll(matchRows);
				if(list.size()==0){
					mSendMatchLv.setPullLoadEnable(false);
				}else{
					mSendMatchLv.setPullLoadEnable(true);
				}
				mSpeakAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Seconds left on the countdown. It is reset to 60 by the "update_time" broadcast.
	 */
	int mTime=60;
	/**
	 * True between onPause and onResume. While true, backToMain delivers its result but does not
	 * pop the back stack.
	 */
	boolean pause = false;
	/**
	 * Each run lowers mTime by one and re-posts itself one second later. The run that finds 0
	 * sends message 0 instead of re-posting. From 60 this takes about 60 seconds, and then the
	 * countdown stops until it is posted again.
	 */
	Runnable postRunnable = new Runnable() {

		@Override
		public void run() {
			if (mTime > 0) {
				mTime--;
				System.out.println(mTime+"+++++++++++++++++++");
				mHandler.postDelayed(this, 1000);
			} else if (mTime == 0) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {

		SDKInitializer.initialize(getContext().getApplicationContext());
		init();
		mHandler.post(postRunnable);
	}

	/**
	 * findViewByIds must run before initData, because initData builds the adapter and sets
	 * load-more on mSendMatchLv. The adapter is attached only once initData has created it.
	 */
	public void init() {
		setContentView(R.layout.layout_send_match_fragment);
		findViewByIds();
		initData();
		initTitle();
		mSendMatchLv.setAdapter(mSpeakAdapter);
		setListeners();

	}

	/**
	 * Keys 1 to 4 pick the title icon, and any other key leaves no icon. A missing "content"
	 * argument falls back to the app name.
	 */
	private void initTitle() {
		mKey = getArguments().getInt("key");
		Drawable drawable = null;
		switch (mKey) {
		case 1:
			drawable = getResources().getDrawable(R.drawable.provide_icon);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.request_icon);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.date_icon);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.ask_icon);
			break;

		default:
			break;
		}
		mTitle = getArguments().getString("content");
		if (mTitle != null) {
			setTitle(mTitle);
		} else {
			setTitle(R.string.app_name);
		}
		getTitleView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		getLeftButton().setPadding(10, 10, 10, 10);
		getLeftButton().setImageResource(R.drawable.new_matched_content_delete);
		setLeft("");
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(postRunnable);
				backToMain();
			}
		});
		setRight(null);
		// Key 4 gets no right-button action. For the other keys the icon shows link once the
		// button has been used or when there is no title, and link_1 otherwise.
		if (mKey != 4) {
			if (LoginUtils.isClicked(getContext())
					|| TextUtils.isEmpty(mTitle)) {
				getRightButton().setImageResource(R.drawable.link);
			} else {
				getRightButton().setImageResource(R.drawable.link_1);
			}
			
			getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the countdown while the keyword screen is open. onActivityResult posts
					// it again for request code 1000.
					mHandler.removeCallbacks(postRunnable);
					LoginUtils.setClicked(getContext(), true);
					getRightButton().setImageResource(R.drawable.link);
					KeyWordMatchFragment keyWordMatchFragment = new KeyWordMatchFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("key", mKey);
					bundle.putString("content", mTitle);
					bundle.putSerializable("data", sendMatchInfo);
					keyWordMatchFragment.setArguments(bundle);
					keyWordMatchFragment.setTargetFragment(SendMatchFragment.this, 1000);
					FragmentTransform.showFragments(getFragmentManager(), keyWordMatchFragment, MainActivity.FRAGMENT_MAIN_KEYWORD_MATCH, true);
				}
			});
		}
		
	}

	/**
	 * Returns the same key, title and latest match data that onBackPressed returns, but to the
	 * target fragment set by whoever opened this one.
	 */
	protected void backToMain() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("mTagtype", mKey);
		bundle.putString("content", mTitle);
		bundle.putSerializable("data", sendMatchInfo);
		intent.putExtras(bundle);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);

		// While paused, the result is delivered but the fragment stays on the back stack.
		if(!pause )
			getFragmentManager().popBackStack();
	}

	/**
	 * Builds the first row set: unread chat messages first, then the match items from the "data"
	 * argument, or none if it is absent. Here load-more depends only on there being match items,
	 * not on the chat rows.
	 */
	protected void initData() {
		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat.newmessage");
		filter.addAction("update_friend");
		filter.addAction("update_time");

		// Only senders holding HttpConstants.MESSAGE_PERMISSION reach this receiver. onDestroy
		// unregisters it.
		getActivity().registerReceiver(receiver, filter, HttpConstants.MESSAGE_PERMISSION, null);

		mSpeakAdapter = new SpeakAdapter(getContext(),mSendMatchLv);
		mSpeakAdapter.setList(list);

		chatMsg = MessageManager.getInstance(getContext())
				.getUnFriendLastMsg();
		list.addAll(chatMsg);
		sendMatchInfo = (SendMatchInfo) getArguments().getSerializable("data");
		mSendMatchItemList = sendMatchInfo != null ? sendMatchInfo.getList()
				: new ArrayList<SendMatchItem>();
		list.addAll(mSendMatchItemList);
		if(mSendMatchItemList.size()>0)
			mSendMatchLv.setPullLoadEnable(true);
		else
			mSendMatchLv.setPullLoadEnable(false);
        
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
       Display display =wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
       display.getMetrics(metrics);
        // The full display width, used as the width of the group-message dialog.
        mWidth = display.getWidth();
        mHeight = display.getHeight();
	}

	protected void findViewByIds() {
		mSendMatchLv = (XListSwipeListView) findViewById(R.id.friend_list_view);
		mSendMatchNextBt = (LinearLayout) findViewById(R.id.send_match_next_bt);
		mSendMatchGroupBt = (LinearLayout) findViewById(R.id.send_match_group_bt);
		mSendMatchLv.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
				mSendMatchLv.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format(
						"onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				// List positions are one ahead of adapter indexes, so position 1 opens adapter
				// item 0.
				Object obj = mSpeakAdapter.getItem(position - 1);
				if (obj instanceof SendMatchItem) {
					SendMatchItem matchItem = (SendMatchItem) obj;
					Intent intent = new Intent(getContext(),ChatingActivity.class);
					intent.putExtra("nickName", matchItem.getNickname());
					intent.putExtra("content", matchItem.getKeyword()+"/"+matchItem.getContent());
					intent.putExtra("avatar", matchItem.getAvatar());
					intent.putExtra("gender", matchItem.getGender());
					// Builds the chat JID as user id, "@", then the stored XMPP server id.
					intent.putExtra("to", matchItem.getUserid()+"@"+LoginUtils.getXmppserversid(getContext()));
					getContext().startActivity(intent);
				}else if (obj instanceof HistoryChatBean) {
					HistoryChatBean msg = (HistoryChatBean) obj;
					Intent intent = new Intent(getContext(),ChatingActivity.class);
					intent.putExtra("nickName", msg.getNickname());
					// Keeps only the user part of the sender JID and re-attaches the current
					// server id, so "42@host/res" becomes "42@" plus the server id.
					intent.putExtra("to", msg.getFrom().split("@")[0]+"@"+LoginUtils.getXmppserversid(getContext()));
					getContext().startActivity(intent);
				}
					
				
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

		});
		reload();
	}

	/**
	 * Sets up the swipe behaviour: no animation, no opening on long press, and a left offset of
	 * three quarters of the screen width, for example 810 px on a screen 1080 px wide.
	 */
	private void reload() {
		mSendMatchLv.setSwipeMode(3);
		mSendMatchLv
				.setSwipeActionLeft(0);
		mSendMatchLv.setOffsetLeft(getResources()
				.getDisplayMetrics().widthPixels*3/4);
		mSendMatchLv.setAnimationTime(0);
		mSendMatchLv.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Scales by densityDpi/160 and truncates. 10 dp at 480 dpi gives 30 px, and at 213 dpi gives
	 * 13.3125, which becomes 13.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Only GET_MATCH_LIST gets a filled body, and any other method is sent an empty JSON object.
	 * If a put throws, the request still goes out with the fields added so far. Results return
	 * through onSuccess or onError.
	 */
	protected void getDataFromServer(TaskMethod method) {
		JSONObject jsonObject = new JSONObject();
		switch (method) {
		case GET_MATCH_LIST:
			try {
				jsonObject.put("pagesize", HttpConstants.PAGE_SIZE);
				jsonObject.put("sendtimes", mSendTimes);
				jsonObject.put("longitude",
						LocationServer.getInstance().getLontitude());
				jsonObject.put("latitude",
						LocationServer.getInstance().getLatitude());
				JSONArray userGroupJA = new JSONArray();
				// Only for a load-more is every SendMatchItem user id already in the adapter sent
				// in "usergroup". A pull-to-refresh sends an empty array.
				if (loadMore) {
					for (int i = 0; i < mSpeakAdapter.getCount(); i++) {
						Object obj = mSpeakAdapter.getItem(i);
						if (obj instanceof SendMatchItem) {
							SendMatchItem info = (SendMatchItem) obj;
							userGroupJA.put(info.getUserid());
						}
					}
				}

				jsonObject.put("usergroup", userGroupJA);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		method.newRequest(null, getContext(), this, jsonObject).execute();
	}

	protected void setListeners() {
		mSendMatchLv.setXListViewListener(this);
		mSendMatchNextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextSend = true;
				mSendTimes++;
				// Allows at most two extra sends beyond the first one, matching the toast.
				if (mSendTimes < 4) {
					getDataFromServer(TaskMethod.GET_MATCH_LIST);
				} else {
					mSendTimes = 3;
					Toast.makeText(getContext(), "最多下发两次",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		mSendMatchGroupBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The adapter keeps the checked rows. An empty or null selection only shows a
				// prompt.
				List<Object> selectList = mSpeakAdapter
						.getmSlectSendMatchItemList();
				if (selectList != null && selectList.size() > 0) {
					editTextDialog(selectList);
				} else {
					Toast.makeText(getContext(), "请选择发送的用户",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * Inflates the layout twice. The second view replaces the window content after show(), and the
	 * field and buttons are read from that second view. The window width is set to the display
	 * width measured in initData.
	 */
	protected void editTextDialog(final List<Object> sendMatchItems) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View msgview1 = li.inflate(R.layout.edit_text, null);
		final AlertDialog ab = new AlertDialog.Builder(getContext()).create();
		ab.setView(msgview1);
		ab.show();
		View msgview = li.inflate(R.layout.edit_text, null);
		WindowManager.LayoutParams lp = ab.getWindow().getAttributes();
		lp.width = mWidth;
		lp.gravity = Gravity.CENTER;
		Window window = ab.getWindow();
		window.setAttributes(lp);
		window.setContentView(msgview);
		final EditText contentEt = (EditText) msgview
				.findViewById(R.id.contentEt);
		final Button contentSureBt = (Button) msgview
				.findViewById(R.id.contentSureBt);
		final Button contentCancelBt = (Button) msgview
				.findViewById(R.id.contentCancelBt);

		contentSureBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEt.getText().toString();
				closeInput();
				// The dialog closes before sending. An exception, including a
				// non-SendMatchItem in the selection, is reported and the remaining users are
				// still sent to.
				ab.dismiss();
				// Each selected user gets a separate sendMessage call with the same text.
				for (Object item : sendMatchItems) {
					try {
						SendMatchItem sendMatchItem = (SendMatchItem) item;
						sendMessage(content, "text", sendMatchItem);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getContext(), "信息发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		contentCancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInput();
				ab.dismiss();
			}
		});
		ab.setCancelable(true);
		ab.setCanceledOnTouchOutside(true);
	}

	/**
	 * Sends a JSON envelope holding the sender's location, time, avatar, nickname and gender, plus
	 * a body with the text and the sender's user object, through a Smack chat with the target JID.
	 * Only after chat.sendMessage returns is the success toast shown and a local IMMessage saved.
	 * A failure before that point saves nothing and reaches the caller's catch.
	 */
	protected void sendMessage(String messageContent, String type,
			SendMatchItem sendMatchItem) throws Exception {
		String to = sendMatchItem.getUserid() + "@"+LoginUtils.getXmppserversid(getContext());

		Chat chat = XmppConnectionManager.getInstance(getContext())
				.getConnection().getChatManager()
				.createChat(to, null);
		JsonMessage msg = new JsonMessage();
		msg.mtype = type;
		msg.lat = (float) LocationServer.getInstance().getLatitude();
		msg.lng = (float) LocationServer.getInstance().getLontitude();
		msg.time = System.currentTimeMillis();
		msg.avatar = LoginUtils.getUserImageUrl(getContext());
		msg.gender = LoginUtils.getGender(getContext());
		msg.nick = LoginUtils.getNickName(getContext());
		msg.source = 0;
		JsonObject envelope = new JsonObject();
		envelope.addProperty("mtype", msg.mtype);
		envelope.addProperty("lat", msg.lat);
		envelope.addProperty("lng", msg.lng);
		envelope.addProperty("time", msg.time);
		envelope.addProperty("source", msg.source);
		envelope.addProperty("source", msg.source);
		envelope.addProperty("headImage", msg.avatar);
		envelope.addProperty("nickname", msg.nick);
		envelope.addProperty("gender", msg.gender);
		JsonObject body = new JsonObject();
		body.addProperty("content", messageContent);
		JsonObject user = new JsonObject();
		user.addProperty("uid", LoginUtils.getUserId(getContext()));
		user.addProperty("nick", msg.nick);
		user.addProperty("avatar", msg.avatar);
		user.addProperty("gender", msg.gender);
		body.add("user", user);
		envelope.add("body", body);
		msg.body = body.toString();
		String json = envelope.toString();
		// The same time string goes into the packet property "immessage.time" and into the saved
		// IMMessage, so both carry the same timestamp.
		String time = System.currentTimeMillis() + "";
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		message.setProperty("immessage.time", time);
		message.setBody(json);

		chat.sendMessage(message);
		
		Toast.makeText(getContext(), "已发送成功", Toast.LENGTH_SHORT).show();
		closeInput();
		IMMessage newMessage = new IMMessage();
		newMessage.setIsReceived(1);
		newMessage.setFromSubJid(LoginUtils.getUserId(getContext())+"@"+LoginUtils.getXmppserversid(getContext()));
		newMessage.setFromTo(chat.getParticipant());
		newMessage.setmCate(5);
		newMessage.setContent(messageContent);
		newMessage.setTime(time);
		newMessage.setmType(type);
		newMessage.setLat(msg.lat);
		newMessage.setLng(msg.lng);
		newMessage.setSource(msg.source);
		// The friend flag is 0 when FriendManager knows the user and 1 when it does not.
		UserInfo friend = FriendManager.getInstance(getContext()).getFriend(sendMatchItem.getUserid()+"");
		if(friend!=null){
			newMessage.setIsfriend(0);
		}else{
			newMessage.setIsfriend(1);
		}
		
		MessageManager.getInstance(getContext()).saveIMMessage(newMessage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);

		// Clears the adapter's selection so it does not carry over, and stops the countdown so
		// that backToMain never runs on a destroyed screen.
		mSpeakAdapter.getmSlectSendMatchItemList().clear();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		pause = false;
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	/**
	 * Each successful page is appended, and load-more is turned off as soon as a page comes back
	 * empty.
	 */
	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// A null result still ends the refresh and load-more indicators.
		if (result == null) {
			onLoad();
			return;
		}
		switch (method) {
		case GET_MATCH_LIST:
			onLoad();
			if (nextSend == true) {
				// This clear also removes the chat-history rows. They return on the next broadcast
				// rebuild or refresh.
				list.clear();
				nextSend = !nextSend;
			}
			sendMatchInfo = (SendMatchInfo) result;
			mSendMatchItemList = sendMatchInfo.getList();
			list.addAll(mSendMatchItemList);
			if(mSendMatchItemList.size()==0){
				mSendMatchLv.setPullLoadEnable(false);
			}else{
				mSendMatchLv.setPullLoadEnable(true);
			}
			mSpeakAdapter.notifyDataSetChanged();
			
			break;

		default:
			break;
		}
	}
	/**
	 * Ends both list indicators and shows the server's message text.
	 */
	@Override
	public boolean onError(TaskMethod method, int errorcoode,
			String errorMessage) {
		onLoad();
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		pause=true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Stops the countdown and sends the same result bundle as backToMain, but leaves popping the
	 * back stack to the caller.
	 */
	@Override
	protected boolean onBackPressed() {
		mHandler.removeCallbacks(postRunnable);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("mTagtype", mKey);
		bundle.putString("content", mTitle);
		bundle.putSerializable("data", sendMatchInfo);
		intent.putExtras(bundle);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);
		return false;
	}

	/**
	 * A "chat.newmessage" or "update_friend" broadcast reloads the unread chat messages and lets
	 * handler case 1 rebuild the rows on the main thread. "update_time" only resets the counter,
	 * so it cannot restart a countdown that has already ended.
	 */
	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("chat.newmessage".equals(action)
					|| "update_friend".equals(action)) {
				chatMsg = MessageManager.getInstance(getContext())
				.getUnFriendLastMsg();
				mHandler.sendEmptyMessage(1);
			}
			if("update_time".equals(action)){
				mTime=60;
			}

		}

	}

	
	/**
	 * Stops both the pull-to-refresh and load-more indicators and stamps the current time as the
	 * refresh time.
	 */
	private void onLoad() {
		mSendMatchLv.stopRefresh();
		mSendMatchLv.stopLoadMore();

		mSendMatchLv.setRefreshTime(formatDate(new Date()));
	}
	
	
	 /**
	  * Creates a new formatter on each call and formats with the default time zone and locale.
	  */
	 public String formatDate(Date date){
	       SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	       return sdf.format(date);   
	    }
	
	 
    /**
     * Resets the list to the current chat rows. If match data already exists, it requests a fresh
     * first page with an empty "usergroup", and onSuccess appends the result. Without match data
     * it only redraws the chat rows and ends the indicators.
     */
    @Override
    public void onRefresh() {
    	loadMore=false;
		list.clear();
		chatMsg = MessageManager.getInstance(getContext())
				.getUnFriendLastMsg();
		list.addAll(chatMsg);
		if(sendMatchInfo!=null){
			getDataFromServer(TaskMethod.GET_MATCH_LIST);
		}else{
			if(list.size()==0){
				mSendMatchLv.setPullLoadEnable(false);
			}else{
				mSendMatchLv.setPullLoadEnable(true);
			}
			mSpeakAdapter.notifyDataSetChanged();
			onLoad();
		}
	
    }
    /**
     * Read by getDataFromServer to choose between sending the user ids already shown (load-more)
     * and sending an empty array (refresh).
     */
    private boolean loadMore;
    @Override
    public void onLoadMore() {
    	loadMore=true;
    	getDataFromServer(TaskMethod.GET_MATCH_LIST);
    }
    
	/**
	 * Request code 1000 comes from the keyword screen. Posting postRunnable resumes the countdown
	 * from the current mTime, and if that is 0 it returns to the main screen at once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				mHandler.post(postRunnable);
				break;

			default:
				break;
			}
		}
	}
}
