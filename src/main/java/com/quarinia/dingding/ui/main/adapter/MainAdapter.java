/*
 * Renders a swipeable list that mixes chat history entries and match items in one shared row
 * layout. The owner passes the SwipeListView to the constructor and a list through setNoticeList
 * before the list asks for rows. getView checks each element's runtime type, fills the same holder
 * views in a different way for each type, and wires a swipe delete button and an avatar tap that
 * opens UserCardActivity. Deleting a row removes the element from the shared list, refreshes the
 * list, closes open swipe rows, and then deletes the stored record through a manager. For avatars,
 * Utils.getBitmap with the two caches is tried first, then the async image loader; rows with no
 * usable image path get a gender drawable.
 */
package com.quarinia.dingding.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fortysevendeg.android.swipelistview.listview.SwipeListView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.main.SendMatchItem;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.manager.MatchItemManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息适配器
 */
public class MainAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	/**
	 * Elements are handled only when they are HistoryChatBean or SendMatchItem. Any other element
	 * yields a row that keeps whatever its recycled views last showed.
	 */
	private List<Object> inviteList;

	/**
	 * Created once per adapter and passed with fileCache to Utils.getBitmap for every avatar
	 * lookup.
	 */
	private ImageMemoryCache memoryCache;

	private ImageFileCache fileCache;

	/**
	 * Kept so that a delete click can close the row that was swiped open after its element is
	 * removed.
	 */
	private SwipeListView mSwipeListView;

	public MainAdapter(Context context, SwipeListView mSwipeListView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		this.mSwipeListView = mSwipeListView;
	}

	/***
	 * 设置要显示的公告信息
	 * 
	 * @param inviteList
	 */
	public void setNoticeList(List<Object> inviteList) {
		// Stores the caller's list reference itself, so delete clicks shrink the caller's list
		// too. It must be set before getCount runs. It does not call notifyDataSetChanged.
		this.inviteList = inviteList;
	}

	@Override
	public int getCount() {

		return inviteList.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift down by one for every row after a deleted
		// one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Object obj = inviteList.get(position);
		// A new holder is built on each call, but when a view is recycled it is replaced by the
		// one kept in the view's tag.
		CellHolder cell = new CellHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_main_item, null);
			cell.delete = (Button) convertView.findViewById(R.id.delete);
			cell.speakItemCb = (CheckBox) convertView
					.findViewById(R.id.speak_item_cb);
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

			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}
		// An avatar still loading for the recycled row's last item must not land on this one.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(cell.speakIv);

		// All six views are shown first because a recycled row may have been bound by either
		// branch. Each branch then hides what it does not use.
		if (obj instanceof HistoryChatBean) {
			cell.speakIv.setVisibility(View.VISIBLE);
			cell.speakNicknameTv.setVisibility(View.VISIBLE);
			cell.speakLongTv.setVisibility(View.VISIBLE);
			cell.speakTimeTv.setVisibility(View.VISIBLE);
			cell.speakContentTv.setVisibility(View.VISIBLE);
			cell.tagtypeIv.setVisibility(View.VISIBLE);

			final HistoryChatBean notice = (HistoryChatBean) obj;
			cell.speakItemCb.setVisibility(View.GONE);
			// Clears the left badge drawable that a recycled match row may have set on the
			// nickname.
			cell.speakNicknameTv.setCompoundDrawables(null, null, null, null);
			cell.speakNicknameTv.setText(notice.getNickname());
			cell.speakContentTv.setText(notice.getContent());
			cell.tagtypeIv.setVisibility(View.GONE);
			// The bean is kept as the content view's tag; nothing in this file reads it back.
			cell.speakContentTv.setTag(notice);
			cell.speakContentTv.setTextColor(context.getResources().getColor(
					R.color.red));

			// 与当前位置的距离
			LatLng ll1 = new LatLng(notice.getLat(), notice.getLng());
			LatLng ll2 = new LatLng(LocationServer.getInstance().getLatitude(),
					LocationServer.getInstance().getLontitude());
			// DistanceUtil returns metres, which are shown as kilometres with two decimals, for
			// example 1234.5 becomes "1.23km".
			double distance = DistanceUtil.getDistance(ll1, ll2);
			cell.speakLongTv.setText(String.format("%.2f", distance / 1000)
					+ "km");
			
			// An empty time is replaced by "0", so the row shows the epoch instant in the device
			// time zone.
			cell.speakTimeTv.setText(formatToString(TextUtils.isEmpty(notice
					.getNoticeTime()) ? "0" : notice.getNoticeTime()));
	
			// The avatar value is a path appended to the file server base from LoginUtils. Gender
			// 1 and 2 pick the boy and girl drawables; any other value picks the default.
			if (!TextUtils.isEmpty(notice.getAvatar())
					&& Utils.isImg(notice.getAvatar())) {
				Bitmap b = Utils.getBitmap(memoryCache, fileCache,
						LoginUtils.getFileserver(context) + notice.getAvatar());
				if (b != null) {
					cell.speakIv.setImageBitmap(b);
				} else {
					com.nostra13.universalimageloader.core.ImageLoader
							.getInstance().displayImage(
									LoginUtils.getFileserver(context)
											+ notice.getAvatar(), cell.speakIv,
									DisplayImageOptions.createSimple());
				}

			} else if (notice.getGender() == 1) {
				cell.speakIv.setImageResource(R.drawable.boy);
			} else if (notice.getGender() == 2) {
				cell.speakIv.setImageResource(R.drawable.girl);
			} else {
				cell.speakIv.setImageResource(R.drawable.default_avatar);
			}

			cell.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Removes by the position captured when this row was bound, then refreshes
					// before the stored record is deleted.
					inviteList.remove(position);
					notifyDataSetChanged();
					// 关闭
					mSwipeListView.closeOpenedItems();
					// The stored message is looked up by its notice time string rather than by an
					// id.
					MessageManager.getInstance(context).deleteMsgByTime(notice.getNoticeTime());
				}
			});

			cell.speakIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, UserCardActivity.class);
					// The user id is the part of the sender address before the first '@', for
					// example "42@host" gives "42".
					intent.putExtra("user_id", notice.getFrom().split("@")[0]);
					context.startActivity(intent);
				}
			});

		} else if (obj instanceof SendMatchItem) {
			cell.speakIv.setVisibility(View.VISIBLE);
			cell.speakNicknameTv.setVisibility(View.VISIBLE);
			cell.speakLongTv.setVisibility(View.VISIBLE);
			cell.speakTimeTv.setVisibility(View.VISIBLE);
			cell.speakContentTv.setVisibility(View.VISIBLE);
			cell.tagtypeIv.setVisibility(View.VISIBLE);

			final SendMatchItem matchItem = (SendMatchItem) obj;
			cell.speakItemCb.setVisibility(View.GONE);
			// An authstatus of 2 puts the user_brank drawable left of the nickname with its
			// intrinsic bounds; any other value clears it.
			if (matchItem.getAuthstatus() != 2) {
				cell.speakNicknameTv
						.setCompoundDrawables(null, null, null, null);
			} else {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.user_brank);
				cell.speakNicknameTv.setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
			}

			cell.speakNicknameTv.setText(matchItem.getNickname());
			cell.speakContentTv.setText(matchItem.getKeyword() + "/"
					+ matchItem.getContent());
			cell.speakContentTv.setTextColor(context.getResources().getColor(
					R.color.black));
			// The stored distance is divided by 1000 and shown with a km suffix, for example 2500
			// becomes "2.50km".
			cell.speakLongTv.setText(String.format("%.2f",
					matchItem.getDistance() / 1000.0F) + "km");
			cell.speakTimeTv.setText(formatToString(TextUtils
					.isEmpty(matchItem.getTime()) ? "0" : matchItem.getTime()));
			cell.tagtypeIv.setVisibility(View.VISIBLE);
			String tagType = matchItem.getTagtype();
			// Tag types "1" to "4" each pick an icon, and "4" also drops the slash between keyword
			// and content. Other values leave the icon a recycled row last had.
			if (tagType.equals("1")) {
				cell.tagtypeIv.setImageResource(R.drawable.provide_icon);
			} else if (tagType.equals("2")) {
				cell.tagtypeIv.setImageResource(R.drawable.request_icon);
			} else if (tagType.equals("3")) {
				cell.tagtypeIv.setImageResource(R.drawable.date_icon);
			} else if (tagType.equals("4")) {
				cell.tagtypeIv.setImageResource(R.drawable.ask_icon);
				cell.speakContentTv.setText(matchItem.getKeyword()
						+ matchItem.getContent());
			}

			if (!TextUtils.isEmpty(matchItem.getAvatar())
					&& Utils.isImg(matchItem.getAvatar())) {
				Bitmap b = Utils.getBitmap(
						memoryCache,
						fileCache,
						LoginUtils.getFileserver(context)
								+ matchItem.getAvatar());
				if (b != null) {
					cell.speakIv.setImageBitmap(b);
				} else {
					com.nostra13.universalimageloader.core.ImageLoader
							.getInstance().displayImage(
									LoginUtils.getFileserver(context)
											+ matchItem.getAvatar(),
									cell.speakIv,
									DisplayImageOptions.createSimple());
				}

			} else if (matchItem.getGender() == 1) {
				cell.speakIv.setImageResource(R.drawable.boy);
			} else if (matchItem.getGender() == 2) {
				cell.speakIv.setImageResource(R.drawable.girl);
			} else {
				cell.speakIv.setImageResource(R.drawable.default_avatar);
			}

			cell.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					inviteList.remove(position);
					notifyDataSetChanged();
					// 关闭
					mSwipeListView.closeOpenedItems();
					// The stored match item is deleted by the user's id, not by row position.
					MatchItemManager.getInstance(context).delMatchItemByUserid(matchItem.getUserid()+"");
				}
			});

			cell.speakIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, UserCardActivity.class);
					intent.putExtra("user_id", matchItem.getUserid() + "");
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Reads the string as epoch milliseconds and formats it as month-day hour:minute with no year,
	 * building a new formatter on each call.
	 */
	private String formatToString(String time) {
		Date date = new Date(Long.valueOf(time));
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(date);
	}
	/**
	 * Holds the row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class CellHolder {
		ImageView speakIv;
		ImageView tagtypeIv;
		TextView speakNicknameTv;
		TextView speakLongTv;
		TextView speakTimeTv;
		TextView speakContentTv;
		CheckBox speakItemCb;
		Button delete;
	}
}
