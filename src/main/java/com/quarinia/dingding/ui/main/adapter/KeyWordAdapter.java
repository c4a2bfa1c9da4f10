/*
 * Feeds a SwipeListView whose rows are either match results (SendMatchItem) or past chats
 * (HistoryChatBean), both bound into one shared row layout. getView picks the kind by runtime
 * type, then shows or hides the views that kind uses. For match rows, a checkbox adds or removes
 * the item from a selection list. For chat rows, it shows an unread bubble, the notice time and a
 * distance computed from the current location. Each row's delete button removes it and closes any
 * swiped-open rows; deleting a chat also clears its stored notices and messages and broadcasts
 * "update_friend". SpeakOnclickListener turns taps into selection toggles, a user-card screen or a
 * chat screen.
 */
package com.quarinia.dingding.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeyWordAdapter extends BaseAdapter {

	/**
	 * Holds both row kinds; an item of any other type gets a row with only the shared reset
	 * applied and the rest left from its previous use.
	 */
	private List<Object> mList = new ArrayList<Object>();

	private Context mContext;
	private LayoutInflater mInflater;

	private List<SendMatchItem> mSendMatchItemList = new ArrayList<SendMatchItem>();
	/**
	 * Selected match items, kept across rebinds so each recycled checkbox is restored by
	 * contains(); membership depends on SendMatchItem equality.
	 */
	private List<Object> mSlectSendMatchItemList = new ArrayList<Object>();

	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	private SwipeListView mSwipeListView;

	public KeyWordAdapter(Context context, SwipeListView swipeListView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		mSwipeListView = swipeListView;
	}

	/**
	 * Copies the items into mList, replacing its contents, then refreshes.
	 */
	public void setSpeakAdapter(List<SendMatchItem> sendMatchItemList) {
		mList.clear();
		mList.addAll(sendMatchItemList);
		notifyDataSetChanged();
	}

	/**
	 * Clears first too, so it replaces rather than appends.
	 */
	public void addSpeakAdapter(List<SendMatchItem> sendMatchItemList) {

		mList.clear();
		mList.addAll(sendMatchItemList);

		notifyDataSetChanged();
	}

	/**
	 * Adopts the caller's list by reference without notifying. Later clear, remove and delete
	 * calls therefore edit the caller's list, and the caller must trigger the refresh itself.
	 */
	public void setList(List<Object> list) {
		mList = list;
	}

	/**
	 * Removes by equality and leaves the selection list untouched, so a removed match item can
	 * stay selected.
	 */
	public void remove(Object obj) {
		mList.remove(obj);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	public List<Object> getmSlectSendMatchItemList() {
		return mSlectSendMatchItemList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Object obj = mList.get(position);
		// A holder is allocated on every call but replaced by the tagged one whenever a row is
		// reused.
		CellHolder cell = new CellHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_speak_item2, null);
			cell.delete = (Button) convertView.findViewById(R.id.delete);
			cell.speakItemCb = (CheckBox) convertView
					.findViewById(R.id.speak_item_cb);
			cell.speakItemCbLayout = (LinearLayout) convertView
					.findViewById(R.id.speak_item_cb_layout);
			cell.speakIv = (ImageView) convertView.findViewById(R.id.speak_iv);
			cell.speakNicknameTv = (TextView) convertView
					.findViewById(R.id.speak_nickname_tv);
			cell.speakLongTv = (TextView) convertView
					.findViewById(R.id.speak_long_tv);
			cell.speakTimeTv = (TextView) convertView
					.findViewById(R.id.speak_time_tv);
			cell.speakContentTv = (TextView) convertView
					.findViewById(R.id.speak_content_tv);
			cell.tagtypeIv = (ImageView) convertView
					.findViewById(R.id.tagtype_iv);
			cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}

		// Rows are recycled, so state shared by both row kinds is reset on every bind, and an
		// avatar still loading for the row's last item no longer lands on it.
		cell.speakContentTv.setBackgroundResource(R.color.white);
		CustomerApp.mImageLoader.cancelDisplayTask(cell.speakIv);

		if (obj instanceof SendMatchItem) {

			SendMatchItem sendMatchItem = (SendMatchItem) obj;

			cell.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The position is the one captured at this bind; removing by index shifts
					// later items, and the refresh rebinds them with new positions.
					mList.remove(position);
					KeyWordAdapter.this.notifyDataSetChanged();
					mSwipeListView.closeOpenedItems();
				}
			});

			cell.paopao.setVisibility(View.GONE);

			cell.speakItemCb.setVisibility(View.VISIBLE);
			cell.speakItemCbLayout.setVisibility(View.VISIBLE);
			cell.speakItemCb.setChecked(mSlectSendMatchItemList
					.contains(sendMatchItem));

			String speakAvatar = sendMatchItem.getAvatar();

			// The avatar path is used only when it is non-empty and looks like an image. The full
			// URL is the file-server prefix plus the path. A cache hit is shown immediately;
			// otherwise the shared image loader fetches it asynchronously.
			if (!TextUtils.isEmpty(speakAvatar) && Utils.isImg(speakAvatar)) {
				Bitmap b = Utils.getBitmap(
						memoryCache,
						fileCache,
						LoginUtils.getFileserver(mContext)
								+ sendMatchItem.getAvatar());
				if (b != null) {
					cell.speakIv.setImageBitmap(b);
				} else {

					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext)
									+ sendMatchItem.getAvatar(), cell.speakIv,
							CustomerApp.photooptions);
				}
			} else {

				// Gender 1 shows the boy image, 2 the girl image, and anything else the default
				// avatar.
				if (sendMatchItem.getGender() == 1) {
					cell.speakIv.setImageResource(R.drawable.boy);
				} else if (sendMatchItem.getGender() == 2) {
					cell.speakIv.setImageResource(R.drawable.girl);
				} else {
					cell.speakIv.setImageResource(R.drawable.default_avatar);
				}
			}

			// Only authstatus 2 gets the badge; other values clear the drawables a recycled row
			// may still carry.
			if (sendMatchItem.getAuthstatus() != 2) {
				cell.speakNicknameTv.setCompoundDrawables(null, null, null, null);
			} else {
				Drawable leftDrawable = mContext.getResources().getDrawable(
						R.drawable.user_brank);
				cell.speakNicknameTv.setCompoundDrawablesWithIntrinsicBounds(
						leftDrawable, null, null, null);
			}

			cell.speakNicknameTv.setText(sendMatchItem.getNickname());
			// Cast to float before dividing so an integral distance keeps its fraction: 1234
			// becomes 1.234 and is shown as "1.23km".
			cell.speakLongTv.setText(String.format("%.2f",
					(float) sendMatchItem.getDistance() / 1000)
					+ "km");
			cell.speakTimeTv.setVisibility(View.GONE);
			cell.speakContentTv.setText(sendMatchItem.getSignature());

			cell.tagtypeIv.setVisibility(View.GONE);

			// Both listeners capture this row's holder and item; the checkbox toggle runs through
			// the layout, not the checkbox itself.
			cell.speakItemCbLayout.setOnClickListener(new SpeakOnclickListener(
					cell, sendMatchItem));

			cell.speakIv.setOnClickListener(new SpeakOnclickListener(cell,
					sendMatchItem));
		}

		else if (obj instanceof HistoryChatBean) {
			final HistoryChatBean chatMsg = (HistoryChatBean) obj;

			cell.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears this partner's notices and then their message history, before the row
					// itself is removed.
					NoticeManager.getInstance(mContext).delNoticeHisWithSb(
							chatMsg.getFrom());

					// 删除用户相关聊天记录
					MessageManager.getInstance(mContext).deleteMsgByFromTo(
							chatMsg.getFrom());
					// 更新指定界面内容
					Intent i = new Intent("update_friend");
					Bundle b = new Bundle();
					i.putExtras(b);
					mContext.sendBroadcast(i);

					mList.remove(position);
					KeyWordAdapter.this.notifyDataSetChanged();
					mSwipeListView.closeOpenedItems();
				}
			});

			// Clears the tag icon and the badge that a reused match row may have left behind.
			cell.tagtypeIv.setImageBitmap(null);
			cell.speakNicknameTv.setCompoundDrawables(null, null, null, null);

			cell.speakItemCb.setVisibility(View.GONE);
			cell.speakItemCbLayout.setVisibility(View.GONE);

			// Image messages are shown as a placeholder rather than their raw content.
			if (Utils.isImg(chatMsg.getContent()))
				cell.speakContentTv.setText("[图片]");
			else
				cell.speakContentTv.setText(chatMsg.getContent());

			cell.speakNicknameTv.setText(chatMsg.getNickname());

			// The bubble shows only for a positive unread notice count.
			if (chatMsg.getNoticeSum() > 0) {
				cell.paopao.setVisibility(View.VISIBLE);
			} else {
				cell.paopao.setVisibility(View.GONE);
			}

			// Distance in metres between the chat's stored position and the current location,
			// converted to km the same way as match rows.
			LatLng startPoint = new LatLng(chatMsg.getLat(), chatMsg.getLng());
			LatLng endPoint = new LatLng(LocationServer.getInstance()
					.getLatitude(), LocationServer.getInstance()
					.getLontitude());
			double distance = DistanceUtil.getDistance(startPoint, endPoint);

			cell.speakLongTv.setText(String.format("%.2f", distance / 1000)
					+ "km");

			cell.speakTimeTv.setVisibility(View.VISIBLE);
			// getNoticeTime must hold epoch milliseconds as text; see formatToString.
			cell.speakTimeTv.setText(formatToString(chatMsg.getNoticeTime()));

			String speakAvatar = chatMsg.getAvatar();

			if (!TextUtils.isEmpty(speakAvatar) && Utils.isImg(speakAvatar)) {
				Bitmap b = Utils.getBitmap(
						memoryCache,
						fileCache,
						LoginUtils.getFileserver(mContext)
								+ chatMsg.getAvatar());
				if (b != null) {
					cell.speakIv.setImageBitmap(b);
				} else {

					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext)
									+ chatMsg.getAvatar(), cell.speakIv,
							CustomerApp.photooptions);
				}
			} else {
				if (chatMsg.getGender() == 1) {
					cell.speakIv.setImageResource(R.drawable.boy);
				} else if (chatMsg.getGender() == 2) {
					cell.speakIv.setImageResource(R.drawable.girl);
				} else {
					cell.speakIv.setImageResource(R.drawable.default_avatar);
				}
			}
			// Chat rows get only the avatar listener, since their checkbox layout is hidden.
			cell.speakIv.setOnClickListener(new SpeakOnclickListener(cell,
					chatMsg));
		}

		return convertView;
	}

	/**
	 * Cached on the row view's tag so recycled rows skip the findViewById lookups.
	 */
	static class CellHolder {
		CheckBox speakItemCb;
		ImageView speakIv;
		TextView speakNicknameTv;
		TextView speakLongTv;
		TextView speakTimeTv;
		TextView speakContentTv;
		ImageView tagtypeIv;
		Button delete;
		TextView paopao;

		LinearLayout speakItemCbLayout;
	}

	/**
	 * Takes a snapshot of the item's id, nickname, content and avatar when created, then branches
	 * on the id of the view that was clicked.
	 */
	class SpeakOnclickListener implements View.OnClickListener {

		public SpeakOnclickListener() {

		}

		String user_id, nickname, content, avatar;

		CellHolder cellHolder;
		SendMatchItem sendMatchItem;
		HistoryChatBean chatMsg;

		/**
		 * A match item supplies its numeric user id. A chat item supplies the part of its sender
		 * JID before '@', so "1001@host" gives "1001". Content and avatar are filled only for
		 * match items and stay null for chats.
		 */
		public SpeakOnclickListener(CellHolder cell, Object obj) {

			cellHolder = cell;

			if (obj instanceof SendMatchItem) {
				sendMatchItem = (SendMatchItem) obj;
				user_id = sendMatchItem.getUserid() + "";
				nickname = sendMatchItem.getNickname();
				content = sendMatchItem.getContent();
				avatar = sendMatchItem.getAvatar();
			} else if (obj instanceof HistoryChatBean) {
				chatMsg = (HistoryChatBean) obj;
				user_id = chatMsg.getFrom().split("@")[0];
				nickname = chatMsg.getNickname();
			}

		}

		@Override
		public void onClick(View v) {

			// The toggle reads the checkbox's current state instead of the list, and checks
			// contains() before adding, so the selection list never gets duplicates.
			if (v.getId() == R.id.speak_item_cb_layout) {
				if (cellHolder.speakItemCb.isChecked()) {
					mSlectSendMatchItemList.remove(sendMatchItem);
					cellHolder.speakItemCb.setChecked(false);
				} else {
					if (!mSlectSendMatchItemList.contains(sendMatchItem))
						mSlectSendMatchItemList.add(sendMatchItem);
					cellHolder.speakItemCb.setChecked(true);
				}
			} else if (v.getId() == R.id.speak_iv) {
				Intent intent = new Intent(mContext, UserCardActivity.class);
				intent.putExtra("user_id", user_id);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.speak_content_tv) {
				// The chat target is rebuilt as user_id@ the XMPP server id, and the screen is
				// started from the app's current top activity.
				Intent chatIntent = new Intent(mContext, ChatingActivity.class);
				chatIntent.putExtra("nickName", nickname);
				chatIntent.putExtra("content", content);
				chatIntent.putExtra("avatar", avatar);
				chatIntent.putExtra(
						"to",
						user_id
								+ "@"
								+ LoginUtils
										.getXmppserversid(KeyWordAdapter.this.mContext));
				CustomerApp.getInstance().getTop().startActivity(chatIntent);
			}

		}

	}

	/**
	 * Long.valueOf throws NumberFormatException for null or non-numeric text. The result uses the
	 * "MM-dd HH:mm" pattern in the device's default time zone.
	 */
	private String formatToString(String time) {

		Date date = new Date(Long.valueOf(time));
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(date);
	}
	
}
