/*
 * Compact list adapter that shows only a group avatar and group name per row and sets no click
 * handlers. addItem appends a batch and clear empties the list; both redraw it. getView reuses
 * recycled rows through a ViewHolder and loads an avatar only when the group has a non-empty
 * avatar path.
 */
package com.quarinia.dingding.ui.chatgroup.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class JoinGroupAdapter extends BaseAdapter {

	public class ViewHolder {
		public ImageView image;
		public TextView name;

	}

	private String TAG = "JoinGroupAdapter";
	private Context mContext;
	private Fragment mFragment;
	private LayoutInflater mInflater;
	/**
	 * Backing list created in the constructor. getAll hands out this same instance.
	 */
	private ArrayList<GroupInfo> mGroupInfo;

	public JoinGroupAdapter(Context context, Fragment fragment) {
		super();
		this.mContext = context;
		this.mFragment = fragment;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInfo = new ArrayList<GroupInfo>();
		mGroupInfo.clear();
	}

	public JoinGroupAdapter(Context context) {
		this(context, null);
	}

	/**
	 * Appends without removing duplicates. A null argument adds nothing but still calls
	 * notifyDataSetChanged.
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
		// The position doubles as the id, so ids move when items are cleared or added.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the list supplies no recycled view. A recycled view
		// brings its holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_join_group_item,
					parent, false);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.join_group_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.join_group_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupInfo info = getItem(position);
		// The URL is the file server prefix plus the group's relative avatar path. No options are
		// passed, so the loader's defaults apply.
		if (!TextUtils.isEmpty(info.getGroupavatar())) {
			CustomerApp.mImageLoader.displayImage(
					LoginUtils.getFileserver(mContext)
							+ info.getGroupavatar(),
					holder.image);
		}
		holder.name.setText(info.getGroupname());
		return convertView;
	}
}
