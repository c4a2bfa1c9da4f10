/*
 * Runs the app's main screen: a pull-to-refresh swipe list that mixes help messages and match
 * items read from local stores, plus a composer for sending a tagged match request with optional
 * receiver filters. On creation it prunes local records older than a day, binds the views,
 * registers a broadcast receiver and starts three server requests; the friend-list reply chains
 * into the offline-message request, whose reply saves each item locally, rebuilds the list from
 * page one and then sends the new timestamp back. Data paths reach the views through the handler's
 * message codes 0 to 4. The fields inviteNotices, num, timestamp, mTagtype and condition_jo are
 * shared across these callbacks.
 */
package com.quarinia.dingding.ui.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.fortysevendeg.android.swipelistview.listview.BaseSwipeListViewListener;
import com.quarinia.ddlib.utils.UpdateUtils;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.appversion.VersionInfo;
import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.friend.SearchFriendInfo;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.im.HistoryMessage;
import com.quarinia.dingding.dao.im.HistoryMessageItem;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.im.Notice;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.dao.main.SendMatchInfo;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MatchItemManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.manager.OffLineManager;
import com.quarinia.dingding.manager.XmppConnectionManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.main.HelpMsgActivity;
import com.quarinia.dingding.ui.main.MainActivity;
import com.quarinia.dingding.ui.main.adapter.MainAdapter;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.google.gson.JsonObject;
import com.refreshlistview.XListSwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements
		IRequestCallback, OnClickListener, XListSwipeListView.IXListViewListener {
	private static final String TAG = "MainFragment";

	private AlertDialog ab;
	private RelativeLayout mParentRl;
	private EditText mMainAddConentEt;

	private XListSwipeListView mMainContentLv;

	private ImageView mMainAddIv, main_to_speak;
	private Button mMainSendBt, mMsgReceiverFinishBt, mMainGroupSendBt,
			mMainSendAgainBt;
	private RadioGroup mMainSendKindRg;
	private RadioButton mMainSendProvide;

	private RadioButton mMainSendRequest;

	private TextView new_matchitem;
	private RadioButton mMainSendDating;
	private RadioButton mMainSendAsk;
	private LinearLayout mBottomLl, layout_send, layout_to_speak;
	/**
	 * Row colour chosen by changeBackground from the stored theme flag.
	 */
	private int backgroundColor;
	/**
	 * mTagtype is the chosen message kind: 0 means none, and the kind radio group sets 1 to 4;
	 * sending refuses 0, and the text watcher leaves kind 4 alone. back_mTagtype holds the kind
	 * returned by the send-match screen so that main_to_speak can reopen it.
	 */
	private int mTagtype = 0, back_mTagtype;
	/**
	 * Receiver filters edited in the receiver popup: mPresence is 1 or 2 from the status group,
	 * and mGender is 3 for all, or 1 or 2 from the gender group. showMsgReceiverPopWindow resets
	 * each of them when it opens.
	 */
	private int mPresence = 2, mAgestart, mAgeend, mGender = 3;
	private SeekBar mDistanceSb, mCircleSb;
	private TextView mDistanceTv, mCircleTv;
	/**
	 * Filter object built by finishMsgReceiver and sent as "condition" with the next match
	 * request. It is set back to null when that request's reply arrives, so one set of filters
	 * applies to one send.
	 */
	private JSONObject condition_jo;
	/**
	 * mDistance is the block radius in metres, which the distance bar keeps at 0 or at least 100.
	 * mCircle is the reach in kilometres, kept at 2 or more once its bar moves, and is sent
	 * multiplied by 1000.
	 */
	private int mDistance, mCircle = 100;

	/**
	 * Display size in pixels, read in init, used to size both popups.
	 */
	private int mWidth, mHeight;
	/**
	 * The receiver popup is rebuilt on every open, while the mark popup is built once and reused.
	 */
	private PopupWindow popupWindow;
	private PopupWindow mark_popupWindow;

	private CheckBox mStatusCb, mPositionCb;
	private RadioGroup mMsgReceiverStatusValueGb, mMsgReceiverGenderGb;
	private RadioButton mMsgReceiverStatusValueRb, mMsgReceiverOnlineRb,
			msg_receiver_all_rb, msg_receiver_boy_rb, msg_receiver_girl_rb;
	private EditText mMsgReceiverStartAgeEt, mMsgReceiverEndAgeEt;
	
	private MainAdapter noticeAdapter;
	
	/**
	 * Rows backing the adapter: sorted help messages first, then pages of match items. Broadcast
	 * help messages are inserted at index 0, and a refresh clears the list.
	 */
	private List<Object> inviteNotices;
	
	private ScrollView sv;
	private TextView textView1, textView2, textView3;
	/**
	 * Values returned by the send-match screen under request code 10. They stay null until that
	 * screen first returns.
	 */
	private String back_title;
	private SendMatchInfo back_sendMatchInfo;
	
	/**
	 * Offline sync point. It is loaded from OffLineManager, sent with GET_OFFLINE and
	 * SEND_OFFLINE, and replaced by each offline reply.
	 */
	private long timestamp;

	/**
	 * Next one-based page of match items to read; each read post-increments it and a refresh
	 * resets it to 1.
	 */
	private int num = 1;
	
	/**
	 * The map SDK is initialized with the application context before init inflates the layout.
	 * Pruning runs first, so the first list is built only from records of the last day.
	 */
	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		SDKInitializer.initialize(getContext().getApplicationContext());
		delLocalData();
		init();
	}
	
	/**
	 * The cutoff is the current time minus 86,400,000 ms, which is one day and still fits in an
	 * int before the long subtraction. For example, a clock of 1,700,000,000,000 gives
	 * 1,699,913,600,000. The same decimal string is passed to the delete call of all four local
	 * stores, and onResume repeats this.
	 */
	public void delLocalData(){
		long now = new Date().getTime() - 3600 * 24 * 1000;
		MatchItemManager.getInstance(getContext()).delMatchItem(
				now + "");
		MessageManager.getInstance(getContext()).delMsgItem(
				now + "");
		MessageManager.getInstance(getContext()).delGrpMsgItem(
				now + "");
		NoticeManager.getInstance(getContext()).delNoticeItem(
				now + "");
	}

	/**
	 * A false theme flag gives white and a true one gives black, applied to the root layout and to
	 * the list. This needs init to have bound mMainContentLv first.
	 */
	public void changeBackground() {
		backgroundColor = getResources().getColor(R.color.white);
		boolean blFlag = LoginUtils.getThemeFlag(getContext());
		if (!blFlag) {
			backgroundColor = getResources().getColor(R.color.white);
		}else{
			backgroundColor = getResources().getColor(R.color.black);
		}
		findViewById(R.id.parent_rl).setBackgroundColor(
				backgroundColor);
		mMainContentLv.setBackgroundColor(backgroundColor);
	}
	
	/**
	 * The order matters. Views must be bound before initData, because the adapter is built around
	 * mMainContentLv; the adapter exists only after initData, so setAdapter follows it; and
	 * listeners need both. The display size is taken from Display, not from the filled
	 * DisplayMetrics.
	 */
	public void init() {
		setContentView(R.layout.layout_main_fragment);

		initTitle();
		findViewByIds();
		initData();
		
		mMainContentLv.setAdapter(noticeAdapter);
		setListeners();

		final WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		mWidth = display.getWidth();
		mHeight = display.getHeight();
	}

	private void initTitle() {
		setTitle(R.string.app_name);
		setLeft("");
		setRight(null);
		getRightButton().setImageResource(R.drawable.new_found_icon);
	}

	/**
	 * The adapter keeps a reference to inviteNotices, so later add and clear calls show up after
	 * notifyDataSetChanged. The receiver is registered with a permission, so only broadcasters
	 * holding it reach this fragment, and onDestroy unregisters it. GET_OFFLINE is not started
	 * here; it follows from the friend-list reply.
	 */
	protected void initData() {
		timestamp = OffLineManager.getInstance(getContext()).getOfflineSt();
		
		noticeAdapter = new MainAdapter(
				getContext(), mMainContentLv);
		inviteNotices = new ArrayList<Object>();
		noticeAdapter.setNoticeList(inviteNotices);
		
		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction("chat.newmessage");
		filter.addAction("group.newmessage");
		filter.addAction("system.newmessage");
		filter.addAction("update_friend");
		filter.addAction("update_group");
		filter.addAction("update_system");
		filter.addAction("new_matchItem");
		getActivity().registerReceiver(receiver, filter, HttpConstants.MESSAGE_PERMISSION, null);
		getDataFromServer(TaskMethod.GET_HELP_CONF);
		getDataFromServer(TaskMethod.GET_FRIEND_LIST);
			getDataFromServer(TaskMethod.CHECK_VERSION);
	}



	/**
	 * Builds the request body for each method: CHECK_VERSION sends the OS and app version, and the
	 * two offline methods send the current timestamp. Any other method sends an empty object. This
	 * fragment is passed as the callback, so replies arrive in onSuccess or onError.
	 */
	protected void getDataFromServer(TaskMethod method) {
		JSONObject jsonObject = new JSONObject();
		switch (method) {
		case CHECK_VERSION:
			try {
				jsonObject.put("os", "android");
				jsonObject.put("version", UpdateUtils.getVersionName(getContext()));
				jsonObject.put("versioncode", UpdateUtils.getVersionCode(getContext()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case GET_OFFLINE:
			try {
				jsonObject.put("timestamp", timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SEND_OFFLINE:
			try {
				jsonObject.put("timestamp", timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		method.newRequest(null, getContext(), this, jsonObject).execute();
	}
	
	/**
	 * Reads every help message and one page of up to 20 match items, sorts each newest first, and
	 * appends help messages ahead of matches. The page read uses num before it increments, so
	 * after a refresh page 1 is read and num becomes 2. The unread counts for kinds 0 and 1 then
	 * choose the left-button icon (codes 1 or 2) and the speak icon (codes 3 or 4).
	 */
	private void getHelpMsg() {
		List<HistoryChatBean> helpMsgs = MessageManager
				.getInstance(getActivity()).getHelpMsg();
		List<SendMatchItem> matchList = MatchItemManager.getInstance(
				getContext()).getMatchListByFrom(num++, 20);
		sortNotice(helpMsgs);
		sortMatch(matchList);
		inviteNotices.addAll(helpMsgs);
		inviteNotices.addAll(matchList);
		handler.sendEmptyMessage(0);

		int unreadFromFriends = NoticeManager.getInstance(getActivity())
				.getUnReadNoticeCount(0);
		int unreadFromOthers = NoticeManager.getInstance(getActivity()).getUnReadNoticeCount(1);
		if (unreadFromFriends > 0) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}
		if (unreadFromOthers > 0) {
			handler.sendEmptyMessage(3);
		} else {
			handler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Created with the fragment on the main thread, so every code is applied there. Code 0
	 * refreshes the rows and allows pull-to-load only when rows exist; codes 1 to 4 switch the
	 * unread icons.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(inviteNotices.size() == 0){
					mMainContentLv.setPullLoadEnable(false); 
				}else{
					mMainContentLv.setPullLoadEnable(true); 
				}
				noticeAdapter.notifyDataSetChanged();
				break;
			case 1:
				getLeftButton().setImageResource(R.drawable.chat_message_icon2);
				break;
			case 2:
				getLeftButton().setImageResource(R.drawable.chat_message_icon);
				break;
			case 3:
				main_to_speak
						.setImageResource(R.drawable.unfold2);
				break;
			case 4:
				main_to_speak
						.setImageResource(R.drawable.unfold);
				break;
			}
		};
	};

	protected void findViewByIds() {
		mParentRl = (RelativeLayout) findViewById(R.id.parent_rl);

		mMainAddIv = (ImageView) findViewById(R.id.main_add_iv);
		mMainAddConentEt = (EditText) findViewById(R.id.main_add_conent_et);
		mMainSendBt = (Button) findViewById(R.id.main_send_bt);
		mMainSendKindRg = (RadioGroup) findViewById(R.id.main_send_kind_rg);
		mMainSendProvide = (RadioButton) findViewById(R.id.main_send_kind_provide);
		mMainSendRequest = (RadioButton) findViewById(R.id.main_send_kind_request);
		mMainSendDating = (RadioButton) findViewById(R.id.main_send_kind_dating);
		mMainSendAsk = (RadioButton) findViewById(R.id.main_send_kind_ask);
		mMainContentLv = (XListSwipeListView) findViewById(R.id.main_content_lv);
		new_matchitem = (TextView) findViewById(R.id.new_matchitem);
		mBottomLl = (LinearLayout) findViewById(R.id.main_bottom_ll);
		layout_send = (LinearLayout) findViewById(R.id.layout_send);
		layout_to_speak = (LinearLayout) findViewById(R.id.layout_to_speak);
		main_to_speak = (ImageView) findViewById(R.id.main_to_speak);

		// Pull-to-load stays off until the handler sees rows.
		mMainContentLv.setPullLoadEnable(false); 
		mMainContentLv.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format(
						"onStartOpen %d - action %d",
						position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format(
						"onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format(
						"onClickFrontView %d", position - 1));
				// The front-view position is one ahead of the adapter index, so position 1 opens
				// item 0.
				Object obj = noticeAdapter.getItem(position - 1);
				if (obj instanceof SendMatchItem) {
					// A match item opens a chat with its sender, addressed as userid@server and
					// showing its keyword and content joined by "/".
					SendMatchItem matchItem = (SendMatchItem) obj;
					Intent intent = new Intent(getContext(), ChatingActivity.class);
					intent.putExtra("nickName", matchItem.getNickname());
					intent.putExtra("content", matchItem.getKeyword() + "/"
							+ matchItem.getContent());
					intent.putExtra("avatar", matchItem.getAvatar());
					intent.putExtra("gender", matchItem.getGender());
					intent.putExtra("to", matchItem.getUserid() + "@"
							+ LoginUtils.getXmppserversid(getContext()));
					getContext().startActivity(intent);
				} else if (obj instanceof HistoryChatBean) {
					// A help message opens its detail screen with the whole bean serialized in the
					// bundle.
					HistoryChatBean notice = (HistoryChatBean) obj;
					Intent intent = new Intent(getContext(),
							HelpMsgActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("helpmsg", notice);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
				}
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format(
						"onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

		});
		reload();
	}

	/**
	 * Sets the library's swipe mode 3 and left action 0, with the left offset at three quarters of
	 * the screen width; for example, a width of 1080 px gives 810. Swipes also have no animation
	 * and do not open on long press.
	 */
	private void reload() {
		mMainContentLv.setSwipeMode(3);
		mMainContentLv.setSwipeActionLeft(0);
		mMainContentLv.setOffsetLeft(getResources()
				.getDisplayMetrics().widthPixels * 3 / 4);
		mMainContentLv.setAnimationTime(0);
		mMainContentLv.setSwipeOpenOnLongPress(false);
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the refresh time, on both success
	 * and failure.
	 */
	private void onLoad() {
		mMainContentLv.stopRefresh();
		mMainContentLv.stopLoadMore();
		mMainContentLv.setRefreshTime(formatDate(new Date()));
	}
	
	public String formatDate(Date date) {
		// A new formatter is made on each call, so no formatter instance is shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Keeps the content in a keyword/description shape: up to 15 keyword characters, a "/", then
	 * at most 100 description characters. Kind 4 is free text and is left alone. temp holds the
	 * text from before each edit.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private String temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mTagtype == 4) {
				return;
			}
			// When the previous text was exactly 16 characters, the edit is left as it is. For
			// example, deleting the automatic "/" from "123456789012345/" leaves 15 characters,
			// and this guard keeps the slash from being added back.
			if (temp.length() == 16) {
				return;
			}
			// Typing the 15th character with no "/" appends one and moves the cursor to 16. The
			// setText call re-enters the watcher with 16 characters that contain a slash, which
			// passes the checks below without change, so the recursion ends.
			if (s.length() == 15) {
				if (s.toString().indexOf("/") == -1) {
					mMainAddConentEt.setText(s + "/");
					mMainAddConentEt.setSelection(s.length() + 1);
				}
			} else if (s.length() > 15) {
				int index = s.toString().indexOf("/");
				if (index != -1) {
					if (index > 15) {
						index = 15;
					}
					// The tail counts from the slash, with the slash's index capped at 15, and
					// includes the slash itself. A tail over 101 characters means more than 100
					// after the slash; for example, "abc/" plus 101 characters gives a tail of
					// 102, so the text reverts to temp.
					CharSequence s_16 = s.subSequence(index, s.length());
					if (s_16.length() > 101) {
						mMainAddConentEt.setText(temp);
						Toast.makeText(getContext(),
								"描述内容最多不超过100字", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Text over 15 characters with no slash, such as a pasted 20-character string,
					// gets a "/" inserted after the 15th character, making 21 characters with the
					// cursor at the end.
					CharSequence s_15 = s.subSequence(0, 15);
					CharSequence s_16 = s.subSequence(15, s.length());
					CharSequence result = s_15 + "/" + s_16;
					mMainAddConentEt.setText(result);
					mMainAddConentEt.setSelection(result.length());
				}
			}
		}
	};

	protected void setListeners() {
		mMainContentLv.setXListViewListener(this);
		getLeftButton().setOnClickListener(this);
		mMainAddIv.setOnClickListener(this);
		mMainSendBt.setOnClickListener(this);
		main_to_speak.setOnClickListener(this);
		mMainSendProvide.setOnClickListener(this);
		mMainSendRequest.setOnClickListener(this);
		mMainSendDating.setOnClickListener(this);
		mMainSendAsk.setOnClickListener(this);
		mMainAddConentEt.addTextChangedListener(mTextWatcher);
		// Returns true only for a hardware Enter key, so that key is consumed here; every other
		// editor action passes on.
		mMainAddConentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// event is null when the action comes from the soft keyboard
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Tapping the new-match banner runs the same refresh as a pull-down.
		new_matchitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		mMainSendKindRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each kind sets mTagtype to 1 through 4, shows the send row, and colours
						// the chosen button red and the other three black. Only kind 4 clears the
						// hint.
						switch (checkedId) {
						case R.id.main_send_kind_provide:
							mTagtype = 1;
							mMainAddConentEt
									.setHint(R.string.send_keyword_hint);
							layout_send.setVisibility(View.VISIBLE);
							mMainSendProvide.setTextColor(Color
									.parseColor("#FF0000"));
							mMainSendRequest.setTextColor(Color
									.parseColor("#000000"));
							mMainSendDating.setTextColor(Color
									.parseColor("#000000"));
							mMainSendAsk.setTextColor(Color
									.parseColor("#000000"));
							break;
						case R.id.main_send_kind_request:
							mTagtype = 2;
							mMainAddConentEt
									.setHint(R.string.send_keyword_hint);
							layout_send.setVisibility(View.VISIBLE);
							mMainSendProvide.setTextColor(Color
									.parseColor("#000000"));
							mMainSendRequest.setTextColor(Color
									.parseColor("#FF0000"));
							mMainSendDating.setTextColor(Color
									.parseColor("#000000"));
							mMainSendAsk.setTextColor(Color
									.parseColor("#000000"));
							break;
						case R.id.main_send_kind_dating:
							mTagtype = 3;
							mMainAddConentEt
									.setHint(R.string.send_keyword_hint);
							layout_send.setVisibility(View.VISIBLE);
							mMainSendProvide.setTextColor(Color
									.parseColor("#000000"));
							mMainSendRequest.setTextColor(Color
									.parseColor("#000000"));
							mMainSendDating.setTextColor(Color
									.parseColor("#FF0000"));
							mMainSendAsk.setTextColor(Color
									.parseColor("#000000"));
							break;
						case R.id.main_send_kind_ask:
							mMainAddConentEt.setHint("");
							mTagtype = 4;
							layout_send.setVisibility(View.VISIBLE);
							mMainSendProvide.setTextColor(Color
									.parseColor("#000000"));
							mMainSendRequest.setTextColor(Color
									.parseColor("#000000"));
							mMainSendDating.setTextColor(Color
									.parseColor("#000000"));
							mMainSendAsk.setTextColor(Color
									.parseColor("#FF0000"));
						}
					}
				});
	}

	private MsgReceiver receiver = null;

	/**
	 * One handler serves all seven registered actions. An optional help message is inserted at the
	 * top of the rows, while a new match only shows the banner, and its row appears after the next
	 * refresh. The unread counts are read again on every broadcast to reset both icons.
	 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("chat.newmessage".equals(action)
					|| "group.newmessage".equals(action)
					|| "system.newmessage".equals(action)
					|| "update_friend".equals(action)
					|| "update_group".equals(action)
					|| "update_system".equals(action)
					|| "new_matchItem".equals(action)) {
				HistoryChatBean helpmsg = (HistoryChatBean) intent
						.getSerializableExtra("helpmsg");
				String matchItem = intent.getStringExtra("new_matchItem");
				int unreadFromFriends = NoticeManager.getInstance(getActivity())
						.getUnReadNoticeCount(0);
				int unreadFromOthers = NoticeManager.getInstance(getActivity()).getUnReadNoticeCount(1);
				if (helpmsg != null) {
					inviteNotices.add(0, helpmsg);
					handler.sendEmptyMessage(0);
				}
				if (matchItem != null) {
					new_matchitem.setVisibility(View.VISIBLE);
				}
				if (unreadFromFriends > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
				if(unreadFromOthers > 0){
					handler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(4);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Prunes day-old local records again each time the screen returns.
		delLocalData();
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		Bundle bundle = new Bundle();
		JumpCenter.jump2NewFoundActivity(getContext(), true, bundle);
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// Each reply is routed by its method. The friend-list and offline replies form the load
		// chain, and the send reply opens the send-match screen.
		switch (method) {
		case CHECK_VERSION:
			// A null version reply deletes stored "upgrade" messages. A matching version name
			// shows a toast, and any other name shows the update dialog with the reply's update
			// text.
			if (result == null) {
				MessageManager.getInstance(getContext()).deleteMsgByType(
						"upgrade");
			} else {
				VersionInfo versionInfo = (VersionInfo) result;
				if (UpdateUtils.getVersionName(getContext()).equals(
						versionInfo.getVerName())) {
					Toast.makeText(getContext(), "当前版本是最新版本", Toast.LENGTH_SHORT)
							.show();
				} else {
					String updateContent = versionInfo.getUpdateContent();
					showUpdateDialog(updateContent,
							"http://app.example/download.html");
				}
			}
			break;
		case GET_HELP_CONF:
			if (result == null) {
				// Records only whether any help configuration came back.
				Config.setHelpKey(getContext(), false);
			} else {
				Config.setHelpKey(getContext(), true);
			}
			break;
		case GET_SEND_UPDATE:
			// The filters are cleared whatever the reply, so the next send goes without a
			// condition unless the popup sets one again.
			condition_jo = null;
			if (result != null) {
				LoginUtils.setClicked(getContext(), false);
				SendMatchInfo sendMatchInfo = (SendMatchInfo) result;
				SendMatchFragment mSendMatchFragment = new SendMatchFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("key", mTagtype);
				bundle.putString("content", mMainAddConentEt.getText().toString());
				bundle.putSerializable("data", sendMatchInfo);
				mSendMatchFragment.setArguments(bundle);
				// Request code 10 routes the screen's result back to onActivityResult.
				mSendMatchFragment.setTargetFragment(this, 10);
				FragmentTransform.showFragments(getFragmentManager(),
						mSendMatchFragment, MainActivity.FRAGMENT_MAIN_SEND_MATCH, true);
			}
			break;
		case SET_MATCH_CONDITIONS:
			if (result != null) {
				Toast.makeText(getContext(), "设置成功！", Toast.LENGTH_SHORT).show();
				popupWindow.dismiss();
			}
			break;
		case GET_FRIEND_LIST:
			// Replaces the whole local friend list with the reply. The offline request follows
			// whether or not a list came back; an error reply goes to onError instead and does not
			// chain.
			if (result != null) {
				SearchFriendInfo searchFriendInfo = (SearchFriendInfo) result;
				List<FriendInfo> friendlist = searchFriendInfo.getList();
				FriendManager.getInstance(getContext())
						.delFriend();
				for (FriendInfo friendInfo : friendlist) {
					FriendManager.getInstance(getContext())
							.saveOrUpdateFriend(friendInfo);
				}
				getDataFromServer(TaskMethod.GET_OFFLINE);
			} else {
				getDataFromServer(TaskMethod.GET_OFFLINE);
			}
			break;
		case GET_OFFLINE:
			// Every item is saved before the rows are rebuilt from page 1, so the rebuilt list
			// includes them. The new timestamp is stored and then sent back with SEND_OFFLINE.
			if (result != null) {
				HistoryMessage hm = (HistoryMessage) result;
				timestamp = hm.getTimestamp();
				List<HistoryMessageItem> list = hm.getList();
				for (HistoryMessageItem item : list) {
					saveToDB(item);
				}
				num = 1;
				inviteNotices.clear();
				new_matchitem.setVisibility(View.GONE);
				getHelpMsg();
				onLoad();
				OffLineManager.getInstance(
						getContext()).saveOfflineST(timestamp + "");
				getDataFromServer(TaskMethod.SEND_OFFLINE);
			} else {
				onLoad();
			}
			break;
		}
	}

	/**
	 * The title parameter is shown as the dialog's message body, under a fixed heading.
	 */
	private void showUpdateDialog(String title, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("发现新版本");
		builder.setMessage(title);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						update(url, getContext());
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog update_dialog = builder.create();
		update_dialog.show();
	}

	public void update(String url, Context context) {
		UpdateUtils.startUpdate(url, context);
	}

	/**
	 * Routes one offline item by its type: "chat", "normal" or "groupchat"; items of any other
	 * type are dropped. Each path builds an IMMessage and usually a Notice, and saves the second
	 * record only when the first insert does not return -1.
	 */
	private void saveToDB(HistoryMessageItem item) {
		if (item.getType().equals("chat")) {
			// Source 0 is a direct chat. The notice is saved first, and isfriend is 0 for a sender
			// in the local friend list and 1 otherwise.
			if (item.getPayload().getSource() == 0) {
				IMMessage msg = new IMMessage();
				UserInfo friend = FriendManager.getInstance(getContext())
						.getFriend(item.getFrom() + "");
				Notice notice = new Notice();
				if (friend != null) {
					notice.setIsfriend(0);
				} else {
					notice.setIsfriend(1);
				}
				notice.setTitle("会话信息");
				notice.setContent(item.getPayload().getBody().getContent());
				notice.setNoticeType(3);
				notice.setFrom(item.getFrom() + "@"
						+ LoginUtils.getXmppserversid(getContext()));
				notice.setStatus(1);
				notice.setNoticeTime(item.getPayload().getTime() + "");
				NoticeManager noticeManager = NoticeManager
						.getInstance(getContext());
				long noticeId = noticeManager.saveNotice(notice);
				if (friend != null) {
					msg.setIsfriend(0);
				} else {
					msg.setIsfriend(1);
				}
				msg.setmCate(5);
				msg.setFromSubJid(item.getFrom() + "@"
						+ LoginUtils.getXmppserversid(getContext()));
				msg.setFromTo(item.getTo() + "@"
						+ LoginUtils.getXmppserversid(getContext()));
				msg.setSendResult(0);
				msg.setContent(item.getPayload().getBody().getContent());
				msg.setTime(item.getPayload().getTime() + "");
				msg.setIsReceived(0);
				msg.setmType(item.getPayload().getMtype());
				msg.setSource(item.getPayload().getSource());
				msg.setLat(item.getPayload().getLat());
				msg.setLng(item.getPayload().getLng());
				if (item.getPayload().getBody().getUser() != null) {
					msg.setAvatar(item.getPayload().getBody().getUser()
							.getAvatar());
					msg.setNickname(item.getPayload().getBody().getUser()
							.getNick());
					msg.setGender(item.getPayload().getBody().getUser().getGender() == null ? 0
							: Integer.valueOf(item.getPayload().getBody().getUser().getGender()));
				}
				if(noticeId != -1){
					MessageManager.getInstance(getContext()).saveIMMessage(msg);
					
				}
			} else if (item.getPayload().getSource() == 1) {
				// Source 1 is a match item whose body content is a JSON object holding the match
				// fields. Any other source value is ignored.
				SendMatchItem match_item = new SendMatchItem();
				match_item.setUserid(item.getPayload().getBody().getUser()
						.getUid());
				match_item.setNickname(item.getPayload().getBody().getUser()
						.getNick());
				match_item.setGender(item.getPayload().getBody().getUser().getGender() == null ? 0
						: Integer.valueOf(item.getPayload().getBody().getUser().getGender()));
				match_item.setAvatar(item.getPayload().getBody().getUser()
						.getAvatar());
				try {
					JSONObject jo = new JSONObject(item.getPayload().getBody()
							.getContent());
					match_item.setContent(jo.getString("content"));
					match_item.setTagtype(jo.getString("tagtype"));
					match_item.setKeyword(jo.getString("keyword"));
					match_item.setAuthstatus(jo.getInt("authstatus"));
					match_item.setDistance(jo.getInt("distance"));
					match_item.setTime(jo.getString("time"));
				} catch (JSONException e) {
					// A match without all its fields is not kept; the other messages still are.
					e.printStackTrace();
					return;
				}
				// Uses the same one-day cutoff as delLocalData, so a match whose time is older is
				// not stored.
				long now = new Date().getTime() - 3600 * 24 * 1000;
				if(Long.valueOf(match_item.getTime()) > now){
					MatchItemManager.getInstance(getContext()).saveOrUpdateMatchItem(
							match_item);
				}
			}
		} else if (item.getType().equals("normal")) {
			IMMessage msg = new IMMessage();
			Notice notice = new Notice();
			// Sender ids 1001, 1004, 1003 and 1002 map to message categories 1 to 4; any other
			// sender leaves the category unset.
			if (item.getFrom() == 1001L) {
				msg.setmCate(1);
			} else if (item.getFrom() == 1004L) {
				msg.setmCate(2);
			} else if (item.getFrom() == 1003L) {
				msg.setmCate(3);
			} else if (item.getFrom() == 1002L) {
				msg.setmCate(4);
			}
			msg.setFromSubJid(item.getFrom() + "@"
					+ LoginUtils.getXmppserversid(getContext()));
			msg.setFromTo(item.getTo() + "@"
					+ LoginUtils.getXmppserversid(getContext()));
			msg.setSendResult(0);
			String content = "";
			// Each system type builds a small JSON payload with the sender's user object; a
			// missing gender becomes "0" only for joingroup. "upgrade" carries just the body text
			// and leaves the notice content unset.
			if (item.getPayload().getMtype().equals("joingroup")) {
				notice.setContent(item.getPayload().getBody().getUser().getNick()
						+ ":请求加群");
				JsonObject jo = new JsonObject();
				jo.addProperty("gid", item.getPayload().getBody().getGid());
				jo.addProperty("uid", item.getPayload().getBody().getUid());
				jo.addProperty("reason", item.getPayload().getBody().getReason());
				JsonObject user = new JsonObject();
				user.addProperty("uid", Long.valueOf(item.getPayload().getBody().getUser()
						.getUid()));
				user.addProperty("nick", item.getPayload().getBody().getUser()
						.getNick());
				user.addProperty("avatar", item.getPayload().getBody().getUser()
						.getAvatar());
				user.addProperty("gender", item.getPayload().getBody().getUser()
						.getGender() == null ? "0" : item.getPayload().getBody()
						.getUser().getGender());
				jo.add("user", user);
				content = jo.toString();
			} else if (item.getPayload().getMtype().equals("addfriend")) {
				notice.setContent(item.getPayload().getBody().getUser().getNick()
						+ ":请求加您为好友");
				JsonObject jo = new JsonObject();
				jo.addProperty("uid", item.getFrom());
				jo.addProperty("reason", "请求加您为好友");
				JsonObject user = new JsonObject();
				user.addProperty("uid", Long.valueOf(item.getPayload().getBody().getUser()
						.getUid()));
				user.addProperty("nick", item.getPayload().getBody().getUser()
						.getNick());
				user.addProperty("avatar", item.getPayload().getBody().getUser()
						.getAvatar());
				user.addProperty("gender", item.getPayload().getBody().getUser()
						.getGender());
				jo.add("user", user);
				content = jo.toString();
			} else if (item.getPayload().getMtype().equals("groupok")) {
				notice.setContent(item.getPayload().getBody().getUser().getNick()
						+ "已同意您加入群");
				JsonObject jo = new JsonObject();
				jo.addProperty("gid", item.getGid());
				jo.addProperty("uid", item.getFrom());
				JsonObject user = new JsonObject();
				user.addProperty("uid", Long.valueOf(item.getPayload().getBody().getUser()
						.getUid()));
				user.addProperty("nick", item.getPayload().getBody().getUser()
						.getNick());
				user.addProperty("avatar", item.getPayload().getBody().getUser()
						.getAvatar());
				user.addProperty("gender", item.getPayload().getBody().getUser()
						.getGender());
				jo.add("user", user);
				content = jo.toString();
			} else if (item.getPayload().getMtype().equals("friendok")) {
				notice.setContent(item.getPayload().getBody().getUser().getNick()
						+ "已同意成为您的好友");
				JsonObject jo = new JsonObject();
				jo.addProperty("gid", item.getGid());
				jo.addProperty("uid", item.getFrom());
				JsonObject user = new JsonObject();
				user.addProperty("uid", Long.valueOf(item.getPayload().getBody().getUser()
						.getUid()));
				user.addProperty("nick", item.getPayload().getBody().getUser()
						.getNick());
				user.addProperty("avatar", item.getPayload().getBody().getUser()
						.getAvatar());
				user.addProperty("gender", item.getPayload().getBody().getUser()
						.getGender());
				jo.add("user", user);
				content = jo.toString();
			} else if (item.getPayload().getMtype().equals("upgrade")) {
				JsonObject jo = new JsonObject();
				jo.addProperty("content", item.getPayload().getBody()
						.getContent());
				content = jo.toString();
			}
			// Only these five types are stored. Here the message is saved first and the notice
			// only if that insert does not return -1, the reverse of the chat path.
			if (item.getPayload().getMtype().equals("joingroup")
					|| item.getPayload().getMtype().equals("addfriend")
					|| item.getPayload().getMtype().equals("groupok")
					|| item.getPayload().getMtype().equals("friendok")
					|| item.getPayload().getMtype().equals("upgrade")) {
				notice.setTitle("会话信息");
				notice.setNoticeType(2);
				notice.setFrom(item.getFrom() + "@"
						+ LoginUtils.getXmppserversid(getContext()));
				notice.setStatus(1);
				notice.setNoticeTime(item.getPayload().getTime() + "");
				msg.setContent(content);
				msg.setTime(item.getPayload().getTime() + "");
				msg.setIsReceived(0);
				msg.setmType(item.getPayload().getMtype());
				msg.setSource(item.getPayload().getSource());
				msg.setLat(item.getPayload().getLat());
				msg.setLng(item.getPayload().getLng());
				if (item.getPayload().getBody().getUser() != null) {
					msg.setAvatar(item.getPayload().getBody().getUser()
							.getAvatar());
					msg.setNickname(item.getPayload().getBody().getUser()
							.getNick());
					msg.setGender(item.getPayload().getBody().getUser()
							.getGender() == null ? 0 : Integer.valueOf(item.getPayload()
							.getBody().getUser().getGender()).intValue());
				}
				long msgId = MessageManager.getInstance(getContext())
						.saveIMMessage(msg);
				if (msgId != -1) {
					NoticeManager.getInstance(getContext()).saveNotice(
							notice);
				}
			}
		}else if(item.getType().equals("groupchat")){
			// Group notices are addressed as gid@group-server and stamped with the local clock,
			// not the payload time.
			Notice notice = new Notice();
			notice.setTitle(" 群信息");
			notice.setContent(item.getPayload().getBody().getContent());
			notice.setNoticeType(4);
			notice.setFrom(item.getGid() + "@"
					+ LoginUtils.getGroupchatsid(getContext()));
			notice.setStatus(1);
			notice.setNoticeTime(System.currentTimeMillis() + "");
			notice.setIsfriend(0);
			NoticeManager noticeManager = NoticeManager
					.getInstance(getContext());
			long noticeId = noticeManager.saveNotice(notice);
			IMMessage msg = new IMMessage();
			msg.setmCate(6);
			msg.setSendResult(0);
			msg.setFromSubJid(item.getGid() + "@"
					+ LoginUtils.getGroupchatsid(getContext()));
			msg.setSendResult(0);
			msg.setmType(item.getPayload().getMtype());
			msg.setContent(item.getPayload().getBody().getContent());
			msg.setTime(item.getPayload().getTime() + "");
			msg.setIsReceived(0);
			msg.setFromUserId(item.getFrom() + "");
			msg.setGroupId(item.getGid() + "");
			// The recipient address carries the "/app" resource, unlike the one-to-one paths.
			msg.setFromTo(item.getTo() + "@" + LoginUtils.getXmppserversid(getContext()) + "/app");
			msg.setSource(0);
			if(item.getPayload().getBody().getUser() != null){
				msg.setAvatar(item.getPayload().getBody().getUser().getAvatar());
				msg.setNickname(item.getPayload().getBody().getUser().getNick());
				msg.setGender(item.getPayload().getBody().getUser().getGender() == null ? 0
						: Integer.valueOf(item.getPayload().getBody().getUser().getGender()));
			}
			if(noticeId != -1){
				MessageManager.getInstance(getContext()).saveGroupIMMessage(
						msg);
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// A failed refresh keeps the rows it would have replaced and ends its indicator.
		onLoad();
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 comes back from the send-match screen. The composer returns to idle, with no
		// kind, the send row hidden and the speak row shown, and the returned kind, text and data
		// are kept so that main_to_speak can reopen the screen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 10:
				mMainSendKindRg.clearCheck();
				layout_to_speak.setVisibility(View.VISIBLE);
				layout_send.setVisibility(View.GONE);
				mMainAddConentEt.setText("");
				mTagtype = 0;
				Bundle bundle = data.getExtras();
				back_title = bundle.getString("content");
				back_mTagtype = bundle.getInt("mTagtype");
				back_sendMatchInfo = (SendMatchInfo) bundle.getSerializable("data");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_base:
			Bundle bundle = new Bundle();
			JumpCenter
					.jump2ChatActivity(getContext(), true, bundle);
			break;
		case R.id.main_add_iv:
			showMsgReceiverPopWindow();
			break;
		case R.id.main_send_bt:
			// The kind is checked before the content. Both checks stop before anything is stored,
			// so a refused send leaves the saved status unchanged.
			closeInput();
			if (mTagtype == 0) {
				Toast.makeText(getContext(),
						getString(R.string.main_msg_receiver_toast),
						Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("pagesize", HttpConstants.PAGE_SIZE);
				jsonObject.put("page", HttpConstants.PAGE);
				jsonObject.put("tagtype", mTagtype);
				if (TextUtils.isEmpty(mMainAddConentEt.getText().toString())) {
					Toast.makeText(getContext(), "请输入匹配内容", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The kind and text are saved as the user's latest status before the request goes
				// out.
				LoginUtils
						.setNewStatusType(getContext(), mTagtype + "");
				LoginUtils.setNewStatusContent(getContext(),
						mMainAddConentEt.getText().toString());
				jsonObject.put("content", mMainAddConentEt.getText().toString());
				jsonObject.put("longitude", LocationServer
						.getInstance().getLontitude());
				jsonObject.put("latitude", LocationServer
						.getInstance().getLatitude());
				JSONArray userGroupJA = new JSONArray();
				jsonObject.put("usergroup", userGroupJA);
				// With no filters set, condition_jo is null, and org.json's put with a null value
				// leaves the "condition" key out.
				jsonObject.put("condition", condition_jo);
				TaskMethod.GET_SEND_UPDATE
						.newRequest(null, getContext(), this,
								jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.main_send_kind_provide:
		case R.id.main_send_kind_request:
		case R.id.main_send_kind_dating:
			// The first three kinds open the mark picker; "ask" closes it if it was ever built.
			showMarkPopWindow();
			break;
		case R.id.main_send_kind_ask:
			if (mark_popupWindow != null) {
				mark_popupWindow.dismiss();
			}
			break;
		case R.id.main_to_speak:
			// Reopens the send-match screen with the last returned values, which are 0 and null
			// before any return.
			SendMatchFragment mSendMatchFragment = new SendMatchFragment();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("key", back_mTagtype);
			bundle1.putString("content", back_title);
			bundle1.putSerializable("data", back_sendMatchInfo);
			mSendMatchFragment.setArguments(bundle1);
			mSendMatchFragment.setTargetFragment(this, 10);
			FragmentTransform.showFragments(getFragmentManager(),
					mSendMatchFragment, MainActivity.FRAGMENT_MAIN_SEND_MATCH, true);
			break;
		}
	}

	protected void showMarkPopWindow() {
		closeInput();
		// Built once and reused. The main row is shown and the mark row hidden, at 90% of the
		// width and 73% of the height; for example, 1080×1920 gives 972×1401.
		if (mark_popupWindow == null) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_mark, null);
			TableRow main_tr = (TableRow) view.findViewById(R.id.mainFragment);
			TableRow mark_tr = (TableRow) view.findViewById(R.id.markFragment);
			main_tr.setVisibility(View.VISIBLE);
			mark_tr.setVisibility(View.GONE);
			ImageView cancle = (ImageView) view.findViewById(R.id.cancle2);
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mark_popupWindow.dismiss();
				}
			});
			mark_popupWindow = new PopupWindow(view, (int) (mWidth * 0.9),
					(int) (mHeight * 0.73));
		}
		// Focus, outside touch and a background let a tap outside close the popup. It is placed at
		// the top, 75 dp down.
		mark_popupWindow.setFocusable(true);
		mark_popupWindow.setOutsideTouchable(true);
		mark_popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_corner));
		mark_popupWindow.showAtLocation(mBottomLl, Gravity.TOP, 0,
				dip2px(getContext(), 75));
		mark_popupWindow.update();
	}

	/**
	 * Rounds to the nearest pixel. For example, 75 dp at density 2.75 gives 206.25 + 0.5, which is
	 * 206, and at density 3.0 it gives 225.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Any open receiver popup is closed, the filter fields are reset and a new view is inflated.
	 * Every open therefore starts from the layout's defaults, except the position box, which
	 * reflects the stored setting.
	 */
	protected void showMsgReceiverPopWindow() {
		closeInput();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 状态初始化
		mPresence = 2;
		mAgestart = 0;
		mAgeend = 100;
		mGender = 3;
		mDistance = 0;
		mCircle = 100;
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_select_msg_receiver_fragment, null);
		sv = (ScrollView) view.findViewById(R.id.sv);
		ViewGroup.LayoutParams lp = sv.getLayoutParams();
		lp.width = (int) (mWidth * 0.8);
		sv.setLayoutParams(lp);
		mStatusCb = (CheckBox) view.findViewById(R.id.status_cb);
		mPositionCb = (CheckBox) view.findViewById(R.id.position_cb);
		textView1 = (TextView) view.findViewById(R.id.text1);
		textView2 = (TextView) view.findViewById(R.id.text2);
		textView3 = (TextView) view.findViewById(R.id.text3);
		// The stored state is applied before the box's listener is attached below, so this
		// setChecked sends no place update.
		if (Config.getPostionStatus(getContext())) {
			mPositionCb.setChecked(true);
			textView1.setText("位置显示");
		} else {
			mPositionCb.setChecked(false);
			textView1.setText("位置");
		}

		mMsgReceiverStatusValueGb = (RadioGroup) view
				.findViewById(R.id.msg_receiver_status_value_gb);
		// These locals shadow the fields of the same names, and the group listeners below capture
		// the locals.
		RadioButton mMsgReceiverStatusValueRb = (RadioButton) view
				.findViewById(R.id.msg_receiver_status_value_rb);
		RadioButton mMsgReceiverOnlineRb = (RadioButton) view
				.findViewById(R.id.msg_receiver_online_rb);
		RadioButton msg_receiver_all_rb = (RadioButton) view
				.findViewById(R.id.msg_receiver_all_rb);
		RadioButton msg_receiver_boy_rb = (RadioButton) view
				.findViewById(R.id.msg_receiver_boy_rb);
		RadioButton msg_receiver_girl_rb = (RadioButton) view
				.findViewById(R.id.msg_receiver_girl_rb);
		mMsgReceiverStartAgeEt = (EditText) view
				.findViewById(R.id.msg_receiver_start_age_et);
		mMsgReceiverEndAgeEt = (EditText) view
				.findViewById(R.id.msg_receiver_end_age_et);
		mMsgReceiverGenderGb = (RadioGroup) view
				.findViewById(R.id.msg_receiver_gender_gb);
		mDistanceSb = (SeekBar) view.findViewById(R.id.distance_sb);
		mCircleSb = (SeekBar) view.findViewById(R.id.circle_sb);
		mMsgReceiverFinishBt = (Button) view
				.findViewById(R.id.msg_receiver_finish_bt);
		mDistanceTv = (TextView) view.findViewById(R.id.distance_tv);
		mCircleTv = (TextView) view.findViewById(R.id.circle_tv);
		mMsgReceiverStatusValueGb
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both options are reset to blue before the chosen one turns white, which
						// sets mPresence to 1 or 2.
						mMsgReceiverStatusValueRb
								.setTextColor(getResources().getColor(
										R.color.TextColorBlue));
						mMsgReceiverOnlineRb.setTextColor(getResources()
								.getColor(R.color.TextColorBlue));
						switch (checkedId) {
						case R.id.msg_receiver_status_value_rb:
							mPresence = 1;
							mMsgReceiverStatusValueRb.setTextColor(getResources()
									.getColor(R.color.white));
							break;
						case R.id.msg_receiver_online_rb:
							mPresence = 2;
							mMsgReceiverOnlineRb.setTextColor(getResources()
									.getColor(R.color.white));
							break;
						}
					}
				});
		mMsgReceiverGenderGb
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// All three options are reset to blue before the chosen one turns white,
						// which sets mGender to 3, 1 or 2.
						msg_receiver_all_rb.setTextColor(getResources().getColor(
								R.color.TextColorBlue));
						msg_receiver_boy_rb.setTextColor(getResources().getColor(
								R.color.TextColorBlue));
						msg_receiver_girl_rb.setTextColor(getResources().getColor(
								R.color.TextColorBlue));
						switch (checkedId) {
						case R.id.msg_receiver_all_rb:
							mGender = 3;
							msg_receiver_all_rb.setTextColor(getResources().getColor(
									R.color.white));
							break;
						case R.id.msg_receiver_boy_rb:
							mGender = 1;
							msg_receiver_boy_rb.setTextColor(getResources().getColor(
									R.color.white));
							break;
						case R.id.msg_receiver_girl_rb:
							mGender = 2;
							msg_receiver_girl_rb.setTextColor(getResources().getColor(
									R.color.white));
							break;
						}
					}
				});

		// 拖动条
		mDistanceSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any value from 1 to 100 snaps to 100, so the block radius is 0 or at least 100
				// m; for example, dragging to 40 gives 100. The setProgress call fires this
				// listener again with 100, which passes unchanged.
				if (progress > 0 && progress <= 100) {
					progress = 100;
					mDistanceSb.setProgress(progress);
				}
				mDistance = progress;
				mDistanceTv.setText(mDistance + "m");
			}
		});

		mCircleSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The reach never drops below 2 km; for example, a value of 0 becomes 2.
				if (progress <= 2) {
					progress = 2;
				}
				mCircle = progress;
				mCircleTv.setText(mCircle + "km");
			}
		});
		
		// 完成按钮，点击后提交消息接收者信息
		mMsgReceiverFinishBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty age field is out of range, as the number fields take digits only.
				if (!TextUtils.isEmpty(mMsgReceiverStartAgeEt.getText())
						&& !TextUtils.isEmpty(mMsgReceiverEndAgeEt.getText())
						&& Integer.valueOf(mMsgReceiverStartAgeEt.getText().toString()) <= Integer
						.valueOf(mMsgReceiverEndAgeEt.getText().toString())
						&& Integer
								.valueOf(mMsgReceiverStartAgeEt.getText()
										.toString()) <= 100
						&& Integer
								.valueOf(mMsgReceiverEndAgeEt.getText()
										.toString()) <= 100) {
					finishMsgReceiver();
					Toast.makeText(getContext(), "设置成功！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getContext(), "年龄范围不符合逻辑", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		mStatusCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked sets the XMPP presence to available in chat mode; unchecked sets it to
				// available with no mode.
				XMPPConnection conn = XmppConnectionManager.getInstance(
						getContext()).getConnection();
				if (isChecked) {
					XmppConnectionManager.updateStateToAvailable(conn,
							Presence.Mode.chat);
				} else {
					XmppConnectionManager.updateStateToAvailable(conn, null);
				}
			}

		});
		mPositionCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores the flag and sends the current coordinates, or -1 for both when hiding.
				// onSuccess has no case for UPDATE_PLACE, so its reply changes nothing here.
				JSONObject jsonObject = new JSONObject();
				try {
					if (isChecked) {
						Config.setPostionStatus(getContext(), true);
						textView1.setText("位置显示");
						jsonObject.put("longitude", LocationServer
								.getInstance().getLontitude());
						jsonObject.put("latitude", LocationServer
								.getInstance().getLatitude());
					} else {
						Config.setPostionStatus(getContext(), false);
						textView1.setText("位置");
						jsonObject.put("longitude", -1);
						jsonObject.put("latitude", -1);
					}
					TaskMethod.UPDATE_PLACE.newRequest(null, getContext(),
							MainFragment.this, jsonObject).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// 初始化PopupWindow，可按照屏幕的百分比进行设置长宽，也可按照具体的px值进行设置
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(mHeight - mBottomLl.getMeasuredHeight()));
		// Builds a default condition from the just-reset fields and the layout's age texts, so a
		// send right after opening carries these defaults. Its dismiss has no effect, since the
		// window is not showing yet.
		finishMsgReceiver();

		// 设置PopupWindow是否可聚焦，聚焦后可弹出键盘并接收点击事件
		popupWindow.setFocusable(true);
		// 设置PopupWindow是否可外部点击退出
		popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow的背景
		BitmapDrawable bgdraw = new BitmapDrawable();
		// An empty drawable is still a background, which the outside-touch setting relies on.
		popupWindow.setBackgroundDrawable(bgdraw);
		// 设置PopupWindow的位置
		final WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		popupWindow.showAtLocation(mBottomLl, Gravity.BOTTOM | Gravity.LEFT, 0,
				mBottomLl.getMeasuredHeight());
		popupWindow.update();
	}

	protected void finishMsgReceiver() {
		// A new object replaces any earlier condition. The reach is sent in metres, so 5 km
		// becomes 5000, and the block radius is already in metres; the keyword flag is always 1.
		condition_jo = new JSONObject();
		try {
			condition_jo.put("presence", mPresence);
			condition_jo.put("agestart",
					Integer.valueOf(mMsgReceiverStartAgeEt.getText().toString()));
			condition_jo.put("ageend",
					Integer.valueOf(mMsgReceiverEndAgeEt.getText().toString()));
			condition_jo.put("gender", mGender);
			condition_jo.put("distance", mCircle * 1000);
			condition_jo.put("enablekeyword", 1);
			condition_jo.put("blockradius", mDistance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		popupWindow.dismiss();
	}

	/**
	 * The mark popup must already exist. The new text passes through the watcher, so a mark of 15
	 * or more characters gets its slash.
	 */
	public void showMark(String mark) {
		mMainAddConentEt.setText(mark);
		mMainAddConentEt.setSelection(mark.length());
		mark_popupWindow.dismiss();
	}
	
	/**
	 * Newest first by numeric noticeTime. Comparing 300 with 200 returns -1, so 300 sorts first,
	 * and equal times keep their order because the sort is stable.
	 */
	private void sortNotice(final List<HistoryChatBean> inviteNotices) {
		if (!inviteNotices.isEmpty()) {
			Collections.sort(inviteNotices, new Comparator<HistoryChatBean>() {
				@Override
				public int compare(HistoryChatBean notice1, HistoryChatBean notice2) {
					return ((Long.valueOf(notice1.getNoticeTime()) < Long
							.valueOf(notice2.getNoticeTime())) ? 1
							: ((Long.valueOf(notice1.getNoticeTime()) > Long
									.valueOf(notice2.getNoticeTime())) ? -1 : 0));
				}
			});
		}
	}
	/**
	 * Newest first by numeric match time, with the same ordering as sortNotice.
	 */
	private void sortMatch(final List<SendMatchItem> matchList) {
		if (!matchList.isEmpty()) {
			Collections.sort(matchList, new Comparator<SendMatchItem>() {
				@Override
				public int compare(SendMatchItem item1, SendMatchItem item2) {
					return ((Long.valueOf(item1.getTime()) < Long
							.valueOf(item2.getTime())) ? 1 : ((Long.valueOf(item1
							.getTime()) > Long.valueOf(item2.getTime())) ? -1 : 0));
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// The rows are replaced when the offline messages have come.
		getDataFromServer(TaskMethod.GET_OFFLINE);
	}

	@Override
	public void onLoadMore() {
		// Reads the next page of 20 and appends it, sorted within that page only. After a refresh
		// num is 2, so the first load-more reads page 2 and leaves num at 3.
		List<SendMatchItem> matchList = MatchItemManager.getInstance(
				getContext()).getMatchListByFrom(num++, 20);
		sortMatch(matchList);
		inviteNotices.addAll(matchList);
		// An empty page ends pull-to-load until a later page read finds rows.
		if(matchList.size() == 0){
			Toast.makeText(getContext(), "没有更多的数据！", Toast.LENGTH_SHORT).show();
			mMainContentLv.setPullLoadEnable(false);
		}else{
			mMainContentLv.setPullLoadEnable(true);
		}
			
		noticeAdapter.notifyDataSetChanged();
	    onLoad();
	}

}
