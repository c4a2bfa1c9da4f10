/*
 * Shows a list of news messages (IMMessage) in rows built from the layout_msg_infomation_item
 * layout. getView clears the recycled row, then parses the message content as JSON for the title,
 * body text and cover image path. It formats the message time string, read as a millisecond count,
 * into an hour label and a date label. Tapping a row passes that message to JumpCenter to open the
 * news detail screen.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.DateUtils;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类功能说明：资讯adapter
 */
public class ZiXunListAdapter extends XsCustomerBaseAdapter<IMMessage> {

	/**
	 * Made once from the activity given to the constructor and reused for every row.
	 */
	private LayoutInflater inflater;

	public ZiXunListAdapter(Activity context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Message content is JSON with "title", "content" and "cover". The row is cleared first, so
	 * content that is empty or fails to parse leaves it blank and without a click listener.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			// Inflated with no parent, so row layout parameters come from the list when the row is
			// attached.
			convertView = inflater.inflate(R.layout.layout_msg_infomation_item,
					null);
			holder.msg_infomation_item_time_tv = (TextView) convertView
					.findViewById(R.id.msg_infomation_item_time_tv);
			holder.msg_infomation_item_title_tv = (TextView) convertView
					.findViewById(R.id.msg_infomation_item_title_tv);
			holder.msg_infomation_item_date_tv = (TextView) convertView
					.findViewById(R.id.msg_infomation_item_date_tv);
			holder.msg_infomation_item_content_tv = (TextView) convertView
					.findViewById(R.id.msg_infomation_item_content_tv);
			holder.msg_infomation_item_look_bt = (TextView) convertView
					.findViewById(R.id.msg_infomation_item_look_bt);
			holder.msg_infomation_item_ps_iv = (ImageView) convertView
					.findViewById(R.id.msg_infomation_item_ps_iv);
			holder.readRl = (RelativeLayout) convertView.findViewById(R.id.readRl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items come from mList in the base adapter; the position must be within its size.
		final IMMessage bean = mList.get(position);
		// Cleared first, for content that is empty or no JSON: a recycled row shows and opens nothing.
		holder.msg_infomation_item_time_tv.setText("");
		holder.msg_infomation_item_date_tv.setText("");
		holder.msg_infomation_item_title_tv.setText("");
		holder.msg_infomation_item_content_tv.setText("");
		// Cancels any image load still pending for this recycled ImageView, so an older row's
		// cover cannot land on this one after the placeholder is set.
		CustomerApp.mImageLoader.cancelDisplayTask(holder.msg_infomation_item_ps_iv);
		holder.msg_infomation_item_ps_iv.setImageResource(R.drawable.default_img1);
		holder.readRl.setOnClickListener(null);
		if (!TextUtils.isEmpty(bean.getContent())) {
			JSONObject mData = null;
			try {
				mData = new JSONObject(bean.getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mData!=null) {
				// An empty time string is treated as 0; any other value must be a decimal long, or
				// Long.parseLong throws.
				holder.msg_infomation_item_time_tv.setText(DateUtils
						.getFormatHourTime(Long.parseLong(TextUtils.isEmpty(bean.getTime())? "0":bean.getTime())));
				holder.msg_infomation_item_date_tv.setText(DateUtils
						.getFormatDateTime2(Long.parseLong(TextUtils.isEmpty(bean.getTime())? "0":bean.getTime())));
				holder.msg_infomation_item_title_tv.setText(mData.optString("title"));
				holder.msg_infomation_item_content_tv.setText(mData.optString("content"));
				// The cover path is relative to the file server base; when Utils.isImg rejects it,
				// the placeholder is shown again.
				if (Utils.isImg(mData.optString("cover"))) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext) + mData.optString("cover"),
							holder.msg_infomation_item_ps_iv,
							CustomerApp.options);
				}else {
					holder.msg_infomation_item_ps_iv
							.setImageResource(R.drawable.default_img1);
				}
				// The handler reads mList at the captured position when tapped, so it opens
				// whatever message sits at that position at that moment.
				holder.readRl.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Bundle bundle=new Bundle();
						bundle.putSerializable("IMMessage", mList.get(position));
						JumpCenter.jump2NewsMessageInfoActivity(mContext, false, bundle);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		private TextView msg_infomation_item_time_tv;
		private TextView msg_infomation_item_title_tv;
		private TextView msg_infomation_item_date_tv;
		private TextView msg_infomation_item_content_tv;
		private TextView msg_infomation_item_look_bt;
		private ImageView msg_infomation_item_ps_iv;
		private RelativeLayout readRl;
	}

}
