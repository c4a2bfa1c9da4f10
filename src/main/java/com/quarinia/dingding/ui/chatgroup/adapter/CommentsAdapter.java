/*
 * List adapter for comments shown on a user card. Callers add batches with addItem or empty the
 * list with clear, and each call redraws the list. getView reuses row views through a ViewHolder
 * and loads the commenter's avatar. It shows either the existing reply text or a reply button.
 * Tapping the avatar opens that commenter's UserCardActivity. Tapping reply calls back into the
 * context, which therefore must be a UserCardActivity.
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
import com.quarinia.dingding.dao.usercard.UserCommentItemInfo;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.util.LoginUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {

	public class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView reply;
		public TextView answer;

	}

	private String TAG = "CommentsAdapter";
	private Context mContext;
	private Fragment mFragment;
	private LayoutInflater mInflater;
	/**
	 * Backing list created in the constructor. getAll returns this same instance, so outside
	 * changes show on the next redraw.
	 */
	private ArrayList<UserCommentItemInfo> mUserCommentItemInfo;

	public CommentsAdapter(Context context, Fragment fragment) {
		super();
		this.mContext = context;
		this.mFragment = fragment;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserCommentItemInfo = new ArrayList<UserCommentItemInfo>();
		mUserCommentItemInfo.clear();
	}

	public CommentsAdapter(Context context) {
		this(context, null);
	}

	/**
	 * Appends without removing duplicates. A null argument adds nothing but still triggers a
	 * redraw.
	 */
	public void addItem(List<UserCommentItemInfo> arg) {
		if (arg != null) {
			mUserCommentItemInfo.addAll(arg);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mUserCommentItemInfo.clear();
		notifyDataSetChanged();
	}

	public ArrayList<UserCommentItemInfo> getAll() {
		return mUserCommentItemInfo;
	}

	public int getCount() {
		return mUserCommentItemInfo != null ? mUserCommentItemInfo.size() : 0;
	}

	public UserCommentItemInfo getItem(int position) {
		return mUserCommentItemInfo.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are cleared or added.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available: inflate one and cache its child
		// views in a holder. Otherwise reuse the holder stored in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_comments_item,
					parent, false);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.comments_item_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.comments_item_name_tv);
			holder.time = (TextView) convertView
					.findViewById(R.id.comments_item_time_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.comments_item_content_tv);
			holder.reply = (TextView) convertView
					.findViewById(R.id.comments_reply_tv);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserCommentItemInfo info = getItem(position);
		// When the avatar path is null or empty, any pending load for this recycled ImageView is
		// cancelled first. Otherwise a late download for the row's previous item could replace the
		// default avatar.
		if (!TextUtils.isEmpty(info.getFromavatar())) {
			// The full URL is the file server prefix plus the relative avatar path. No options are
			// passed, so the loader's defaults apply.
			CustomerApp.mImageLoader.displayImage(
					LoginUtils.getFileserver(mContext) + info.getFromavatar(),
					holder.image);
		} else {
			CustomerApp.mImageLoader.cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.default_avatar);
		}
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserCardActivity.class);
				// Concatenating with "" turns the id into a String. For example, 42 becomes "42"
				// and a null Integer becomes "null".
				intent.putExtra("user_id", info.getFromuserid() + "");
				intent.putExtra("image_id", info.getFromavatar());
				mContext.startActivity(intent);
			}
		});
		holder.name.setText(info.getFromnickname());
		holder.time.setText(info.getReplytime() + "");
		holder.content.setText(info.getCommentcontent());
		// With no reply, for example null or "", the answer line is hidden and the reply button
		// shown. A reply "ok" instead shows "回复：ok" and hides the button.
		if (info.getReplycontent() == null || info.getReplycontent().equals("")) {
			holder.answer.setVisibility(View.GONE);
			holder.reply.setVisibility(View.VISIBLE);
		} else {
			holder.answer.setVisibility(View.VISIBLE);
			holder.reply.setVisibility(View.GONE);
			holder.answer.setText("回复：" + info.getReplycontent());
		}
		// The listener is rebound on every bind, so a recycled row always acts on its current
		// comment id. The cast requires that the adapter was built with a UserCardActivity as its
		// context.
		holder.reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((UserCardActivity) mContext).editTextDialog(info.getId(), true);
			}
		});
		return convertView;
	}
}
