/*
 * List adapter for chat groups that shows each group's avatar, name and description. Callers fill
 * it with addItem and empty it with clear. Tapping a group's avatar opens
 * ChatingGroupDetailActivity with the group passed in the extras. When setApply(true) has been
 * called, each row also shows a join button. The button calls applyJoinGroup on the hosting
 * fragment, so the adapter must then be built with a SearchChatGroupFragment.
 */
package com.quarinia.dingding.ui.chatgroup.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupDetailActivity;
import com.quarinia.dingding.ui.chatgroup.fragment.SearchChatGroupFragment;
import com.quarinia.dingding.util.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	public class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView profiletv;
		public Button joinbt;

	}

	private String TAG = "GoodsListAdapter";
	private Context mContext;
	private Fragment mFragment;
	private LayoutInflater mInflater;
	private ArrayList<GroupInfo> mGroupInfo;
	/**
	 * Defaults to false, which hides the join button. It is read on every getView call.
	 */
	private boolean isApply = false;

	public GroupAdapter(Context context, Fragment fragment) {
		super();
		this.mContext = context;
		this.mFragment = fragment;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInfo = new ArrayList<GroupInfo>();
		mGroupInfo.clear();
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old button state
	 * until they are bound again.
	 */
	public void setApply(boolean isApply) {
		this.isApply = isApply;
	}

	public GroupAdapter(Context context) {
		this(context, null);
	}

	/**
	 * Appends without removing duplicates. A null argument adds nothing but still redraws the
	 * list.
	 */
	public void addItem(List<GroupInfo> arg) {
		if (arg != null) {
			mGroupInfo.addAll(arg);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mGroupInfo.clear();
		notifyDataSetChanged();
	}

	public ArrayList<GroupInfo> getAll() {
		return mGroupInfo;
	}

	public int getCount() {
		return mGroupInfo != null ? mGroupInfo.size() : 0;
	}

	public GroupInfo getItem(int position) {
		return mGroupInfo.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is cleared or refilled.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate a new row and cache its views in a holder only when no recycled row is supplied.
		// Otherwise reuse the cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_group_item, parent,
					false);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.group_item_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.group_item_name_tv);
			holder.profiletv = (TextView) convertView
					.findViewById(R.id.group_item_profile_tv);
			holder.joinbt = (Button) convertView
					.findViewById(R.id.group_item_apply_join_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupInfo info = getItem(position);
		if (!TextUtils.isEmpty(info.getGroupavatar())) {
			// Uses CustomerApp.options, so the loading drawable shows while fetching and the
			// default icon shows on failure.
			CustomerApp.mImageLoader
					.displayImage(
							LoginUtils.getFileserver(mContext)
									+ info.getGroupavatar(), holder.image,
							CustomerApp.options);

		}
		holder.name.setText(info.getGroupname());
		holder.profiletv.setText(info.getDescription());
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ChatingGroupDetailActivity forwards these extras as its fragment's arguments,
				// which then find the group under "groupInfo" and the string "friend" under
				// "flag".
				Bundle bundle = new Bundle();
				bundle.putString("flag", "friend");
				bundle.putSerializable("groupInfo", info);
				Intent intent = new Intent(mContext,
						ChatingGroupDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		// Both branches set the visibility and the listener, so a recycled row never keeps the
		// previous group's button state or click target.
		if (isApply) {
			holder.joinbt.setVisibility(View.VISIBLE);
			holder.joinbt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					((SearchChatGroupFragment) mFragment).applyJoinGroup(
							info.getGroupid(), info.getGroupname());
				}
			});
		} else {
			holder.joinbt.setVisibility(View.GONE);
			holder.joinbt.setOnClickListener(null);
		}
		return convertView;
	}
}
