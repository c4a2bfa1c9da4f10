/*
 * List adapter for a group's members that shows each avatar and nickname. The owner's name gets a
 * "(群主)" prefix. A member entry with an empty user id is drawn as the add-member icon. Any other
 * entry's avatar opens that user's UserCardActivity when tapped. setOwener supplies the owner id
 * that each row's user id is compared against.
 */
package com.quarinia.dingding.ui.chatgroup.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupMemberInfo;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.util.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	public class ViewHolder {
		public ImageView image;
		public TextView tv;

	}

	private String TAG = "GroupMemberAdapter";
	private Context mContext;
	private Fragment mFragment;
	private LayoutInflater mInflater;
	private ArrayList<GroupMemberInfo> mGroupMemberInfo;
	/**
	 * Owner's user id. Until setOwener is called it is null, and no row gets the prefix.
	 */
	private String owener;

	public GroupMemberAdapter(Context context, Fragment fragment) {
		super();
		this.mContext = context;
		this.mFragment = fragment;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupMemberInfo = new ArrayList<GroupMemberInfo>();
		mGroupMemberInfo.clear();
	}

	public GroupMemberAdapter(Context context) {
		this(context, null);
	}

	/**
	 * Appends without removing duplicates. A null argument adds nothing but still redraws the
	 * list.
	 */
	public void addItem(List<GroupMemberInfo> arg) {
		if (arg != null) {
			mGroupMemberInfo.addAll(arg);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mGroupMemberInfo.clear();
		notifyDataSetChanged();
	}

	public ArrayList<GroupMemberInfo> getAll() {
		return mGroupMemberInfo;
	}

	public int getCount() {
		return mGroupMemberInfo != null ? mGroupMemberInfo.size() : 0;
	}

	public GroupMemberInfo getItem(int position) {
		return mGroupMemberInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and cache the child views only when no recycled row is supplied. Otherwise reuse
		// the holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_group_member_item,
					parent, false);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.group_member_item_iv);
			holder.tv = (TextView) convertView
					.findViewById(R.id.group_member_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupMemberInfo info = getItem(position);
		// Compares the ids with equals, so getUserid() must be non-null here, ahead of the
		// empty-id check below. For example, owener "1001" and a member "1001" named "nick" show
		// "(群主)nick".
		if (info.getUserid().equals(owener)) {
			holder.tv.setText("(群主)" + info.getNickname());
		} else
			holder.tv.setText(info.getNickname());
		// An empty user id marks the add-member slot. It gets the add icon and its own listener in
		// place of any member listener left by row recycling.
		if (TextUtils.isEmpty(info.getUserid())) {
			holder.image.setImageResource(R.drawable.group_add_member);
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
		} else {
			if (!TextUtils.isEmpty(info.getAvatar())) {

				// The URL is the file server prefix plus the relative avatar path, with the
				// loader's default options.
				CustomerApp.mImageLoader
						.displayImage(
								LoginUtils.getFileserver(mContext)
										+ info.getAvatar(), holder.image);
			} else {
				holder.image.setImageResource(R.drawable.default_avatar);
			}
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, UserCardActivity.class);
					// The user id is already a String here, the same form CommentsAdapter builds
					// with its string conversion.
					intent.putExtra("user_id", info.getUserid());
					intent.putExtra("image_id", info.getAvatar());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Does not redraw the list. Set the owner before rows are bound, or add or clear items
	 * afterwards, to refresh the prefix.
	 */
	public void setOwener(String owener) {
		this.owener = owener;
	}
}
