/*
 * Lists groups in the same row layout as the chat list, showing each group's avatar, name,
 * description and last chat date. setGroupInfoList swaps in the data, and getView reuses rows
 * through a tagged CellHolder. The avatar comes from the local memory and file caches first. If
 * neither holds it, ImageLoader loads it asynchronously.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinia.ddlib.view.CircleImageView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so the adapter can be attached before any data arrives; the setter
	 * replaces the reference without notifying, and getItems returns it as is.
	 */
	private List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	public GroupAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	public void setGroupInfoList(List<GroupInfo> list) {
		this.groupInfos = list;
	}

	@Override
	public int getCount() {
		return groupInfos.size();
	}

	@Override
	public GroupInfo getItem(int position) {
		return groupInfos.get(position);
	}

	public List<GroupInfo> getItems() {
		return groupInfos;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupInfo groupInfo = groupInfos.get(position);
		CellHolder cell;
		if (convertView == null) {
			cell = new CellHolder();
			convertView = mInflater.inflate(R.layout.layout_chat_message_item,
					null);
			cell.avatarImageView = (CircleImageView) convertView
					.findViewById(R.id.avatarImageView);
			cell.timeView = (TextView) convertView.findViewById(R.id.time);
			cell.titleView = (TextView) convertView.findViewById(R.id.title);
			cell.desView = (TextView) convertView.findViewById(R.id.des);
			cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}
		// The cache lookup and the network load both use the file server address plus the relative
		// avatar path. An empty path shows the built-in group icon, which also replaces the
		// picture a recycled row was showing.
		if(!TextUtils.isEmpty(groupInfo.getGroupavatar())){
			Bitmap b = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(context) + groupInfo.getGroupavatar());
			if (b != null) {
				cell.avatarImageView.setImageBitmap(b);
			} else {
				ImageLoader.getInstance().displayImage(LoginUtils.getFileserver(context) + groupInfo.getGroupavatar(), cell.avatarImageView, DisplayImageOptions.createSimple());
			}

		}else{
			cell.avatarImageView.setImageResource(R.drawable.create_grounp_icon);
		}
		cell.titleView.setText(groupInfo.getGroupname());
		cell.desView.setText(groupInfo.getDescription());
		// Chat time is an epoch-millis string, formatted as yyyy-MM-dd in the device's default
		// time zone; a non-numeric string makes Long.valueOf throw. An empty one clears the text,
		// so a recycled row shows no old date.
		if(!TextUtils.isEmpty(groupInfo.getChattime())){
			cell.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(groupInfo.getChattime()))));
		}else{
			cell.timeView.setText("");
		}
		return convertView;
	}

	static class CellHolder {
		TextView titleView;
		CircleImageView avatarImageView;
		TextView timeView;
		TextView newDate;
		TextView desView;
		TextView paopao;
	}
}
