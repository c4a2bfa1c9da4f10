/*
 * Binds a mixed list to one swipe-to-delete row layout: each element is either a SendMatchItem
 * post or a HistoryChatBean private-message conversation, and getView picks its branch by runtime
 * type. Both kinds share a CellHolder. Posts show a selection checkbox whose state lives in
 * mSlectSendMatchItemList, while conversations hide it and show an unread bubble instead. Avatars
 * are read from the memory and file caches first, with the app's image loader as fallback. Delete
 * buttons remove the element from mList and close the open swipe row, and SpeakOnclickListener
 * opens a user card or chat, or toggles selection, depending on the tapped view.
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

/**
 * 随便说adapter
 */
public class SpeakAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds both element types as Object; the count, item lookup and both delete paths all read or
	 * change this one list.
	 */
	private List<Object> mList = new ArrayList<Object>();
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private List<SendMatchItem> mSendMatchItemList = new ArrayList<SendMatchItem>();
	/**
	 * Selected posts are kept here rather than in the views, so getView can restore each checkbox
	 * when a row is recycled; callers read the selection through getmSlectSendMatchItemList.
	 */
	private List<Object> mSlectSendMatchItemList = new ArrayList<Object>();
	/**
	 * Used only to close swiped-open rows after a delete changes the list.
	 */
	private SwipeListView mSwipeListView;

	public SpeakAdapter(Context context, SwipeListView mSwipeListView) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		memoryCache = new ImageMemoryCache(mContext);
		fileCache = new ImageFileCache();
		this.mSwipeListView = mSwipeListView;
	}

	/**
	 * Copies the elements into the existing list rather than keeping the caller's list, so later
	 * changes to the argument do not reach the adapter.
	 */
	public void setSpeakAdapter(List<SendMatchItem> mSendMatchItemList) {
		mList.clear();
		mList.addAll(mSendMatchItemList);
		notifyDataSetChanged();
	}

	/**
	 * Clears before adding, exactly like setSpeakAdapter, so it replaces the contents rather than
	 * appending to them.
	 */
	public void addSpeakAdapter(List<SendMatchItem> mSendMatchItemList) {
		mList.clear();
		mList.addAll(mSendMatchItemList);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object itself and does not refresh, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(List<Object> list) {
		this.mList = list;
	}

	/**
	 * Removes by equality, so only the first matching element goes.
	 */
	public void remove(Object sendMatchItem) {
		mList.remove(sendMatchItem);
		notifyDataSetChanged();
	}

	/**
	 * 获取item的总数
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * 获取item对象
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	public List<Object> getmSlectSendMatchItemList() {
		return mSlectSendMatchItemList;
	}

	/**
	 * 获取item的id
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an earlier element is removed.
		return position;
	}

	static class CellHolder {
		Button delete;
		CheckBox speakItemCb;
		LinearLayout speakItemCbLayout;
		ImageView speakIv;
		TextView speakContentTv;
		TextView speakNicknameTv;
		TextView speakLongTv;
		TextView speakTimeTv;
		ImageView tagtypeIv;
		TextView paopao;
	}

	/**
	 * 获取每一项item的显示view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object obj = mList.get(position);// 集合可以是私信、可以是随便说
		CellHolder cell = new CellHolder();

		if (convertView == null) {
			// The holder is created only with a new view and stored in its tag; recycled views
			// reuse it, so every branch below must reset each field it relies on.
			convertView = mInflater.inflate(R.layout.layout_speak_item, null);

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
		// An avatar still loading for the recycled row's last item must not land on this one.
		CustomerApp.mImageLoader.cancelDisplayTask(cell.speakIv);

		// Elements of any other type get no binding and keep whatever the recycled view last
		// showed.
		if (obj instanceof SendMatchItem) {
			// 随便说集合
			SendMatchItem sendMatchItem = (SendMatchItem) obj;// 集合中的每个元素
			/**
			 * 滑动效果删除事件
			 */
			cell.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time; notifyDataSetChanged then
					// rebinds every row, so the listeners get fresh positions.
					mList.remove(position);
					notifyDataSetChanged();
					mSwipeListView.closeOpenedItems();
				}
			});
			cell.paopao.setVisibility(View.GONE);
			cell.speakItemCb.setVisibility(View.VISIBLE);
			cell.speakItemCbLayout.setVisibility(View.VISIBLE);
			// Restored from the selection list because this view may have been showing another
			// post.
			cell.speakItemCb
					.setChecked(mSlectSendMatchItemList.contains(sendMatchItem));

			String speakAvatar = sendMatchItem.getAvatar();
			// The avatar path is appended to the file server prefix; a cached bitmap is shown at
			// once, otherwise the loader fetches it asynchronously.
			if (!TextUtils.isEmpty(speakAvatar) && Utils.isImg(speakAvatar)) {

				Bitmap b = Utils.getBitmap(memoryCache, fileCache,
						LoginUtils.getFileserver(mContext) + speakAvatar);
				if (b != null) {
					cell.speakIv.setImageBitmap(b);
				} else {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext) + speakAvatar,
							cell.speakIv, CustomerApp.photooptions);
				}

			} else {// 显示本地默认头像图片
				// Without a usable avatar, gender 1 shows the boy image, 2 the girl image, and any
				// other value the default.
				if (sendMatchItem.getGender() == 1) {
					cell.speakIv.setImageResource(R.drawable.boy);
				} else if (sendMatchItem.getGender() == 2) {
					cell.speakIv.setImageResource(R.drawable.girl);
				} else {
					cell.speakIv.setImageResource(R.drawable.default_avatar);
				}
			}
			// Only authstatus 2 gets the badge; the other case clears the drawables because a
			// recycled row may still carry one.
			if (sendMatchItem.getAuthstatus() != 2) {// 未认证
				cell.speakNicknameTv.setCompoundDrawables(null, null, null,
						null);
			} else {
				Drawable brank = mContext.getResources().getDrawable(
						R.drawable.user_brank);// 已认证标识
				cell.speakNicknameTv.setCompoundDrawablesWithIntrinsicBounds(
						brank, null, null, null);
			}
			cell.speakNicknameTv.setText(sendMatchItem.getNickname());
			// Divides the raw distance by 1000 and keeps two decimals, e.g. 1234 becomes "1.23km".
			cell.speakLongTv.setText(String.format("%.2f",
					sendMatchItem.getDistance() / 1000.0F)
					+ "km");
			// A time of "0" leaves the field blank; any other value must parse as a long in
			// formatToString.
			if (!sendMatchItem.getTime().equals("0")) {
				cell.speakTimeTv.setText(formatToString(sendMatchItem.getTime()));
			} else {
				cell.speakTimeTv.setText("");
			}
			String content = sendMatchItem.getContent();
			String keyword = sendMatchItem.getKeyword();
			cell.speakContentTv.setText(keyword + "/" + content);
			String tagType = sendMatchItem.getTagtype();
			// Tag types 1 to 4 choose the icon; type 4 also rewrites the text without the slash,
			// and unknown types clear the icon.
			if (tagType.equals("1")) {
				cell.tagtypeIv.setImageResource(R.drawable.provide_icon);
			} else if (tagType.equals("2")) {
				cell.tagtypeIv.setImageResource(R.drawable.request_icon);
			} else if (tagType.equals("3")) {
				cell.tagtypeIv.setImageResource(R.drawable.date_icon);
			} else if (tagType.equals("4")) {
				cell.tagtypeIv.setImageResource(R.drawable.ask_icon);
				cell.speakContentTv.setText(keyword + content);
			} else {
				cell.tagtypeIv.setImageBitmap(null);
			}

			// 点击 checkbox选中
			cell.speakItemCbLayout.setOnClickListener(new SpeakOnclickListener(
					cell, sendMatchItem));
			cell.speakIv.setOnClickListener(new SpeakOnclickListener(cell,
					sendMatchItem));

		} else if (obj instanceof HistoryChatBean) {
			// 私信集合
			final HistoryChatBean chatMsg = (HistoryChatBean) obj; // 集合中的每个元素
			/**
			 * 私信滑动效果删除事件
			 */
			cell.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the sender's notices and stored messages, broadcasts "update_friend"
					// with an empty bundle so other screens can refresh, and only then drops the
					// row.
					NoticeManager.getInstance(mContext).delNoticeHisWithSb(
							chatMsg.getFrom());
					MessageManager.getInstance(mContext).deleteMsgByFromTo(
							chatMsg.getFrom());// 删除消息通知和会话记录
					Intent intent = new Intent("update_friend");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);

					mList.remove(position);
					notifyDataSetChanged();
					mSwipeListView.closeOpenedItems();

				}
			});

			// Clears the tag icon, badge and checkbox that a recycled post row may have left
			// behind.
			cell.tagtypeIv.setImageBitmap(null);
			cell.speakNicknameTv.setCompoundDrawables(null, null, null, null);
			cell.speakItemCb.setVisibility(View.GONE);
			cell.speakItemCbLayout.setVisibility(View.GONE);
			String content = chatMsg.getContent();
			// Image messages show a placeholder label instead of the raw content.
			if (Utils.isImg(content)) {
				content = "[图片]";
			}
			cell.speakContentTv.setText(content);

			cell.speakNicknameTv.setText(chatMsg.getNickname());
			// The unread bubble appears only when the notice count is above zero.
			if (chatMsg.getNoticeSum() > 0) {
				cell.paopao.setVisibility(View.VISIBLE);
			} else {
				cell.paopao.setVisibility(View.GONE);
			}

			// Measures from the partner's stored coordinates to the current position from
			// LocationServer, in metres, so 2500 is shown as "2.50km".
			LatLng llA = new LatLng(chatMsg.getLat(), chatMsg.getLng());
			LatLng llB = new LatLng(LocationServer.getInstance().getLatitude(),
					LocationServer.getInstance().getLontitude());
			double distance = DistanceUtil.getDistance(llA, llB);
			cell.speakLongTv.setText(String.format("%.2f", distance / 1000)
					+ "km");
			// Unlike posts, there is no "0" check here, so the notice time always goes through
			// formatToString.
			cell.speakTimeTv.setText(formatToString(chatMsg.getNoticeTime()));
			String speakAvatar = chatMsg.getAvatar();
			if (!TextUtils.isEmpty(speakAvatar) && Utils.isImg(speakAvatar)) {

				Bitmap b = Utils.getBitmap(memoryCache, fileCache,
						LoginUtils.getFileserver(mContext) + speakAvatar);
				if (b != null) {
					cell.speakIv.setImageBitmap(b);
				} else {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext) + speakAvatar,
							cell.speakIv, CustomerApp.photooptions);
				}

			} else {// 显示本地默认头像图片
				if (chatMsg.getGender() == 1) {
					cell.speakIv.setImageResource(R.drawable.boy);
				} else if (chatMsg.getGender() == 2) {
					cell.speakIv.setImageResource(R.drawable.girl);
				} else {
					cell.speakIv.setImageResource(R.drawable.default_avatar);
				}
			}

			// Conversations get only the avatar listener; their checkbox stays hidden and
			// unlistened.
			cell.speakIv.setOnClickListener(new SpeakOnclickListener(cell,
					chatMsg));

		}

		return convertView;
	}

	/**
	 * 将毫秒转成时间的格式字符串
	 */
	private String formatToString(String time) {
		// Treats the string as epoch milliseconds; a non-numeric value throws
		// NumberFormatException, and the result uses the default time zone, e.g. "MM-dd HH:mm".
		Date date = new Date(Long.valueOf(time));

		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * One listener class serves every clickable view in a row and branches on the clicked view's
	 * id, so a listener must be attached to a view with one of the three handled ids to do
	 * anything.
	 */
	class SpeakOnclickListener implements View.OnClickListener {
		CellHolder cellHolder;
		SendMatchItem sendMatchItem;
		HistoryChatBean chatMsg;
		String user_id;
		String nickname;
		String content;
		String avatar;

		public SpeakOnclickListener() {
		}

		/**
		 * Copies the ids and text out of the element at bind time; for a conversation, content and
		 * avatar stay null.
		 */
		public SpeakOnclickListener(CellHolder cell, Object obj) {
			this.cellHolder = cell;
			if (obj instanceof SendMatchItem) {// 随便说
				this.sendMatchItem = (SendMatchItem) obj;
				this.user_id = sendMatchItem.getUserid() + "";
				this.nickname = sendMatchItem.getNickname();
				this.content = sendMatchItem.getContent();
				this.avatar = sendMatchItem.getAvatar();
			} else if (obj instanceof HistoryChatBean) {// 私信
				this.chatMsg = (HistoryChatBean) obj;
				// Keeps the part before the first '@', so "42@host" gives "42".
				this.user_id = chatMsg.getFrom().split("@")[0];// 取出from中的user_id
				this.nickname = chatMsg.getNickname();
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.speak_item_cb_layout) {
				// Toggles both the shared selection list and the checkbox; the contains check
				// stops a post from being added twice.
				if (cellHolder.speakItemCb.isChecked()) {
					mSlectSendMatchItemList.remove(sendMatchItem);
					cellHolder.speakItemCb.setChecked(false);
				} else {
					if (!mSlectSendMatchItemList.contains(sendMatchItem)) {
						mSlectSendMatchItemList.add(sendMatchItem);
					}
					cellHolder.speakItemCb.setChecked(true);
				}
			} else if (v.getId() == R.id.speak_iv) {
				Intent intent = new Intent(mContext, UserCardActivity.class);
				intent.putExtra("user_id", user_id);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.speak_content_tv) {// 聊天
				Intent intent = new Intent(mContext, ChatingActivity.class);
				intent.putExtra("nickName", nickname);
				intent.putExtra("content", content);
				intent.putExtra("avatar", avatar);
				intent.putExtra("to", user_id + "@"
						+ LoginUtils.getXmppserversid(mContext));
				// The chat target is rebuilt as user_id@ plus the XMPP server id, and it is
				// launched from the app's top activity rather than the adapter's context.
				CustomerApp.getInstance().getTop().startActivity(intent);
			}

		}
	}

}
