/*
 * Shows users matched for a keyword in a swipeable list, lets the user message a chosen subset
 * over XMPP, and closes itself after a countdown. localOnCreate builds the screen through init,
 * whose order matters: views are found first, initTitle reads mTitle from the arguments, and only
 * then initData registers the time receiver, builds the adapter over the shared list and requests
 * the first batch if a title was given. Server batches come back through onSuccess and are
 * appended to list. Refresh, load-more and the next-batch button all reissue one request with
 * different flags, while a one-second Runnable on mHandler counts mTime down to message 0, which
 * reports to the target fragment and pops the screen.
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
import android.os.Message;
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
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.main.adapter.KeyWordAdapter;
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

public class KeyWordMatchFragment extends BaseFragment implements
		IRequestCallback, XListSwipeListView.IXListViewListener {

	private static final String TAG = "KeyWordMatchFragment";

	/**
	 * Clickable rows: the first asks for the next batch, the second opens the message dialog for
	 * the selected users.
	 */
	private LinearLayout mSendMatchNextBt, mSendMatchGroupBt;

	private XListSwipeListView mSendMatchLv;
	private KeyWordAdapter mSpeakAdapter;
	/**
	 * Holds the most recent server batch only; onSuccess replaces it each time, while list
	 * accumulates batches.
	 */
	private List<SendMatchItem> mSendMatchItemList = new ArrayList<SendMatchItem>();
	private SendMatchInfo sendMatchInfo;
	/**
	 * Screen size read in initData; mWidth sets the message dialog's width.
	 */
	private int mWidth, mHeight;
	private MsgReceiver receiver;
	private String mTitle;
	/**
	 * Read from the arguments to pick the title icon: 1 to 4 each choose a drawable, any other
	 * value leaves no icon.
	 */
	private int mKey;

	private int mSendTimes = 1;// 下发次数
	private boolean loadMore, nextSend = false;// 点击下一批按钮标志位

	/**
	 * The single list the adapter displays, handed to it in initData; every change goes through
	 * this list followed by notifyDataSetChanged.
	 */
	private List<Object> list = new ArrayList<Object>();

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Countdown expired: report the result to the target fragment, then leave this screen.
			// While paused the state may be saved, and popping would then throw, so it waits for the
			// resume.
			case 0:
				if (pause) {
					sendEmptyMessageDelayed(0, 1000);
					break;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				getFragmentManager().popBackStack();
				break;
			// Replaces the displayed rows with the last batch alone, dropping earlier batches.
			case 1:
				list.clear();
				list.addAll(mSendMatchItemList);
				mSpeakAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};

	/**
	 * Seconds left before the screen closes; MsgReceiver resets it to 60.
	 */
	int mTime = 60;
	/**
	 * Set in onPause and cleared in onResume; message 0 and the close button both check it before
	 * popping.
	 */
	boolean pause = false;
	/**
	 * Runs first when posted in localOnCreate: 60 becomes 59 at once, and one second later each
	 * time, so 0 is reached after 59 seconds and the run after that, at about 60 seconds, sends
	 * message 0. At 0 it stops reposting, so a later reset of mTime does not restart it.
	 */
	Runnable postRunnable = new Runnable() {

		@Override
		public void run() {
			if (mTime > 0) {
				mTime--;
				System.out.println("----------------" + mTime);
				mHandler.postDelayed(this, 1000);
			} else if (mTime == 0) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		// The map SDK is initialized with the application context before any view is built.
		SDKInitializer.initialize(getContext().getApplicationContext());
		init();
		
		mHandler.post(postRunnable);
	}

	/**
	 * 初始化设置
	 */
	public void init() {
		setContentView(R.layout.layout_send_match_fragment);
		findViewByIds();
		initTitle();
		initData();
		mSendMatchLv.setAdapter(mSpeakAdapter);
		setListeners();
	}

	private void initTitle() {
		// A missing "key" reads as 0, which falls to the default case and gives no icon.
		mKey = getArguments().getInt("key");
		Drawable icon = null;
		switch (mKey) {
		case 1:
			icon = getResources().getDrawable(R.drawable.provide_icon);
			break;
		case 2:
			icon = getResources().getDrawable(R.drawable.request_icon);
			break;
		case 3:
			icon = getResources().getDrawable(R.drawable.date_icon);
			break;
		case 4:
			icon = getResources().getDrawable(R.drawable.ask_icon);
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
		// A null icon here clears the title's left drawable.
		getTitleView().setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		getLeftButton().setPadding(10, 10, 10, 10);
		getLeftButton().setImageResource(R.drawable.new_matched_content_delete);
		setLeft("");
		// The close button stops the countdown and reports RESULT_OK with an empty bundle, as
		// message 0 does; while paused it reports but does not pop.
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.removeCallbacks(postRunnable);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				if (!pause) {
					getFragmentManager().popBackStack();
				}
			}
		});
	}

	protected void initData() {
		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_time");
		// Only broadcasters holding HttpConstants.MESSAGE_PERMISSION reach the receiver; onDestroy
		// unregisters it.
		getActivity().registerReceiver(receiver, filter, HttpConstants.MESSAGE_PERMISSION, null);
		// mSendMatchLv must already be set, so findViewByIds has to run before this.
		mSpeakAdapter = new KeyWordAdapter(getContext(), mSendMatchLv);
		mSpeakAdapter.setList(list);

		// mTitle is set by initTitle, which init calls first; without a title no request is made
		// and the list stays empty.
		if (mTitle != null) {
			getDataFromServer(TaskMethod.GET_MATCH_KEYWORD_LIST);
		}

		// 获得屏幕的宽和高
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		mWidth = display.getWidth();
		mHeight = display.getHeight();
	}

	protected void findViewByIds() {
		mSendMatchLv = (XListSwipeListView) findViewById(R.id.friend_list_view);
		mSendMatchNextBt = (LinearLayout) findViewById(R.id.send_match_next_bt);
		mSendMatchGroupBt = (LinearLayout) findViewById(R.id.send_match_group_bt);

		// Pull-to-load stays off until onSuccess receives a non-empty batch.
		mSendMatchLv.setPullLoadEnable(false);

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
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));

				// The click position is shifted down by one before the adapter lookup, so position
				// 1 maps to adapter item 0.
				Object obj = mSpeakAdapter.getItem(position-1);
				if(obj instanceof SendMatchItem){
					SendMatchItem matchItem = (SendMatchItem) obj;
					Intent intent = new Intent(getContext(), ChatingActivity.class);
					intent.putExtra("nickName", matchItem.getNickname());
					// The chat address is the user id joined with the XMPP server id by "@".
					intent.putExtra("to", matchItem.getUserid() + "@" + LoginUtils.getXmppserversid(getContext()));
					getContext().startActivity(intent);
				} else if(obj instanceof HistoryChatBean){
					HistoryChatBean notice = (HistoryChatBean) obj;
					Intent intent = new Intent(getContext(), ChatingActivity.class);
					intent.putExtra("nickName", notice.getNickname());
					// Only the part of the sender address before "@" is kept, and the current
					// server id is appended.
					intent.putExtra("to", notice.getFrom().split("@")[0] + "@" + LoginUtils.getXmppserversid(getContext()));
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

	private void reload() {
		mSendMatchLv.setSwipeMode(3);
		mSendMatchLv.setSwipeActionLeft(0);
		// The swipe offset is three quarters of the screen width, e.g. 810 px on a 1080 px wide
		// screen.
		mSendMatchLv.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);
		mSendMatchLv.setAnimationTime(0);
		mSendMatchLv.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Scales by density relative to 160 dpi and truncates, e.g. 10 dp at 480 dpi gives 30 px.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * request server
	 */
	protected void getDataFromServer(TaskMethod method) {
		// For any method other than the match list the request goes out with empty params.
		JSONObject params = new JSONObject();
		switch (method) {
		case GET_MATCH_KEYWORD_LIST:
			try {
				params.put("pagesize", HttpConstants.PAGE_SIZE);
				params.put("sendtimes", mSendTimes);
				params.put("longitude", LocationServer.getInstance().getLontitude());
				params.put("latitude", LocationServer.getInstance().getLatitude());

				JSONArray userGroupJA = new JSONArray();
				// On load-more the ids of every SendMatchItem already shown are sent; otherwise
				// usergroup is an empty array. Other adapter item types are skipped.
				if (loadMore) {
					for (int i = 0; i < mSpeakAdapter.getCount(); i++) {
						Object obj = mSpeakAdapter.getItem(i);
						if(obj instanceof SendMatchItem){
							SendMatchItem info = (SendMatchItem) obj;
							userGroupJA.put(info.getUserid());
						}
					}
				}
				params.put("usergroup", userGroupJA);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// This fragment is the callback, so the outcome arrives in onSuccess or onError.
		method.newRequest(null, getContext(), this, params).execute();
	}

	protected void setListeners() {
		mSendMatchLv.setXListViewListener(this);

		mSendMatchNextBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// nextSend is set even when the limit below is hit, so the next successful list
				// response, from any source, clears the list first.
				nextSend = true;
				mSendTimes++;
				// sendtimes goes 1, 2, 3: the second and third clicks request; the third click on
				// leaves it at 3 and shows the limit toast.
				if (mSendTimes < 4) {
					getDataFromServer(TaskMethod.GET_MATCH_KEYWORD_LIST);
				} else {
					mSendTimes = 3;
					Toast.makeText(getContext(), "最多下发两次", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mSendMatchGroupBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<Object> selectList = mSpeakAdapter.getmSlectSendMatchItemList();
				if (selectList != null && selectList.size() > 0) {
					editTextDialog(selectList);
				} else {
					Toast.makeText(getContext(), "请选择发送的用户", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	protected void editTextDialog(final List<Object> sendMatchItems) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View msgview1 = li.inflate(R.layout.edit_text, null);
		// The dialog is shown with one inflated layout, then its window content is replaced by a
		// second inflation after the width is set to the screen width; the field and buttons below
		// come from that second view, which is the one on screen.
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

		final EditText contentEt = (EditText) msgview.findViewById(R.id.contentEt);
		Button contentSureBt = (Button) msgview.findViewById(R.id.contentSureBt);
		Button contentCancelBt = (Button) msgview.findViewById(R.id.contentCancelBt);

		contentSureBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = contentEt.getText().toString();
				// The text is read before the dialog is dismissed, and the same content goes to
				// every selected user.
				closeInput();
				ab.dismiss();
				// Every selected entry is cast to SendMatchItem; a failed cast or send is reported
				// and the remaining users are still sent to.
				for (Object item : sendMatchItems) {
					try {
						sendMessage(content, "text", (SendMatchItem)item);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getContext(), "信息发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		contentCancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeInput();
				ab.dismiss();
			}
		});
		ab.setCancelable(true);
		// Tapping outside or pressing back dismisses the dialog without sending.
		ab.setCanceledOnTouchOutside(true);

	}

	/**
	 * Sends one chat message and stores a local copy. Any exception, including a non-numeric user
	 * id in Integer.valueOf, goes to the caller, which shows a failure toast.
	 */
	protected void sendMessage(String messageContent, String type, SendMatchItem sendMatchItem) throws Exception {
		String to = sendMatchItem.getUserid() + "@" + LoginUtils.getXmppserversid(getContext());
		Chat chat = XmppConnectionManager.getInstance(getContext()).getConnection().getChatManager().createChat(to, null);

		JsonMessage msg = new JsonMessage();
		msg.mtype = type;
		// Location is stored as float, losing precision beyond float range.
		msg.lat = (float) LocationServer.getInstance().getLatitude();
		msg.lng = (float) LocationServer.getInstance().getLontitude();
		msg.time = System.currentTimeMillis();
		msg.avatar = LoginUtils.getUserImageUrl(getContext());
		msg.gender = LoginUtils.getGender(getContext());
		msg.nick = LoginUtils.getNickName(getContext());
		msg.source = 0;

		// The envelope holds sender metadata; the typed text sits under body.content, with the
		// sender's uid, nick, avatar and gender in body.user.
		JsonObject envelope = new JsonObject();
		envelope.addProperty("mtype", msg.mtype);
		envelope.addProperty("lat", msg.lat);
		envelope.addProperty("lng", msg.lng);
		envelope.addProperty("time", msg.time);
		envelope.addProperty("source", msg.source);// 添加来源
		envelope.addProperty("source", msg.source);
		envelope.addProperty("headImage", msg.avatar);
		envelope.addProperty("nickname", msg.nick);
		envelope.addProperty("gender", msg.gender);

		JsonObject body = new JsonObject();
		body.addProperty("content", messageContent);

		JsonObject user = new JsonObject();
		user.addProperty("uid", Integer.valueOf(LoginUtils.getUserId(getContext())));// 当前用户的id
		user.addProperty("nick", msg.nick);
		user.addProperty("avatar", msg.avatar);
		user.addProperty("gender", msg.gender);
		body.add("user", user);

		envelope.add("body", body);

		msg.body = body.toString();
		String json = envelope.toString();
		// The same time string goes into the packet property and the stored copy, tying the two
		// together.
		String time = System.currentTimeMillis() + "";
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		message.setProperty("immessage.time", time);
		message.setBody(json);
		chat.sendMessage(message);
		// The success toast comes before the local save, so a save failure after sending also
		// triggers the caller's failure toast.
		Toast.makeText(getContext(), "已发送成功", Toast.LENGTH_SHORT).show();
		closeInput();

		IMMessage newMessage = new IMMessage();
		// The stored copy has category 5 and is addressed from this user to the chat participant.
		newMessage.setIsReceived(1);
		newMessage.setFromSubJid(LoginUtils.getUserId(getContext()) + "@"
				+ LoginUtils.getXmppserversid(getContext()));
		newMessage.setFromTo(chat.getParticipant());
		newMessage.setmCate(5);
		newMessage.setContent(messageContent);
		newMessage.setTime(time);
		newMessage.setmType(type);
		newMessage.setLat(msg.lat);
		newMessage.setLng(msg.lng);
		newMessage.setSource(msg.source);

		UserInfo friend = FriendManager.getInstance(getContext()).getFriend(sendMatchItem.getUserid()+"");
		// isfriend is 0 when the recipient is found in the friend store and 1 when not.
		if(friend != null) {
			newMessage.setIsfriend(0);
		} else {
			newMessage.setIsfriend(1);
		}
		MessageManager.getInstance(getContext()).saveIMMessage(newMessage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undo what initData did: clear the selection and unregister the receiver registered
		// there; and stop the countdown, which must not report to or pop a destroyed screen.
		mSpeakAdapter.getmSlectSendMatchItemList().clear();
		getActivity().unregisterReceiver(receiver);
		// Removes every pending callback and message, including a message 0 waiting out a pause.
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

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(TaskMethod method, Object result) {
		if (result != null) {
			switch (method) {
			case GET_MATCH_KEYWORD_LIST:
				onLoad();

				if (nextSend) {
					list.clear();
					nextSend = !nextSend;
				}
				sendMatchInfo = (SendMatchInfo) result;
				mSendMatchItemList = sendMatchInfo.getList();
				list.addAll(mSendMatchItemList);

				if (mSendMatchItemList.size() > 0) {
					mSendMatchLv.setPullLoadEnable(true);
				} else {
					mSendMatchLv.setPullLoadEnable(false);
					Toast.makeText(getContext(), "没有更多的数据", Toast.LENGTH_SHORT).show();
				}

				mSpeakAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		pause = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected boolean onBackPressed() {
		// Stops the countdown and reports RESULT_OK; unlike message 0 and the close button it does
		// not pop the screen itself.
		mHandler.removeCallbacks(postRunnable);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		
		return false;
	}

	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("update_time".equals(action)) {
				// Each "update_time" broadcast gives the screen 60 more seconds, provided the
				// countdown is still running.
				mTime = 60;
			}
		}
	}

	/**
	 * Called on each match-list success, and on refresh before any data, to stop both list
	 * indicators and stamp the refresh time.
	 */
	private void onLoad() {// 视图结束
		mSendMatchLv.stopRefresh();
		mSendMatchLv.stopLoadMore();
		mSendMatchLv.setRefreshTime(formatDate(new Date()));
	}

	public String formatDate(Date date) {
		// Formatted in the default locale as year-month-day and 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	@Override
	public void onRefresh() {
		// A pull refresh sends an empty usergroup; loadMore stays true after a load-more until this
		// runs, so next-batch requests meanwhile also carry the listed ids.
		loadMore = false;
		list.clear();
		// Before any response has arrived no request is sent; the cleared list is shown and the
		// indicators are stopped.
		if (sendMatchInfo != null) {
			getDataFromServer(TaskMethod.GET_MATCH_KEYWORD_LIST);
		} else {
			mSpeakAdapter.notifyDataSetChanged();
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		// The flag makes getDataFromServer send the ids already listed; it stays set until
		// onRefresh clears it.
		loadMore = true;
		getDataFromServer(TaskMethod.GET_MATCH_KEYWORD_LIST);
	}

}
