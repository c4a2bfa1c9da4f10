/*
 * Renders system notices (upgrade, friend request, friend accepted, group join request, group join
 * accepted, auth) as list rows and handles each row's accept, decline and delete buttons. For each
 * row, getView parses the notice content as JSON, and the notice's mType picks the title,
 * description, avatar and visible buttons. Accepting a friend or group request sends a server
 * request through sendDataToServer and removes the notice only when the server reports success,
 * while decline and delete remove it at once. Every removal takes the notice out of mDatas,
 * refreshes the list, deletes the stored message matched by notice time and sends a broadcast.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.ddlib.view.RoundImageView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.DateUtils;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are read from the inherited mList in getView, while the click handlers and the success
 * callback remove notices from mDatas, the list passed to the constructor.
 */
public class SystemMessageListAdapter extends
		XsCustomerBaseAdapter<HistoryChatBean> {
	private LayoutInflater inflater;
	/**
	 * Holds the list whose elements are removed when a notice is declined, deleted or successfully
	 * accepted; removals are followed by notifyDataSetChanged.
	 */
	private List<HistoryChatBean> mDatas;

	/**
	 * The activity passed here is handed to the base class and also supplies the inflater; mDatas
	 * is kept as the same list reference, so removals here change the caller's list.
	 */
	public SystemMessageListAdapter(Activity context, List<HistoryChatBean> mDatas) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	/**
	 * Reuses the recycled row's CellHolder when there is one, so every branch below must set each
	 * view it depends on, or an old row's text, image or buttons would stay visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final HistoryChatBean notice = mList.get(position);
		CellHolder cell = null;
		if (convertView == null) {
			cell = new CellHolder();
			convertView = inflater.inflate(R.layout.layout_systemmsg_item, null);
			cell.avatarImageView = (RoundImageView) convertView
					.findViewById(R.id.avatarImageView);
			cell.timeView = (TextView) convertView.findViewById(R.id.time);
			cell.titleView = (TextView) convertView.findViewById(R.id.title);
			cell.desView = (TextView) convertView.findViewById(R.id.des);
			cell.agreeBt = (Button) convertView.findViewById(R.id.agreeBt);
			cell.notAgreeBt = (Button) convertView.findViewById(R.id.notAgreeBt);
			cell.deleteBt = (Button) convertView.findViewById(R.id.deleteBt);

			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}
		// Attaches the bound notice to the description view; nothing in this adapter reads the tag
		// back.
		cell.desView.setTag(notice);
		// A null or empty notice time is replaced with "0", so it formats as epoch time 0 rather
		// than failing in Long.parseLong.
		cell.timeView.setText(DateUtils.getFormatHourTime(Long
				.parseLong(TextUtils.isEmpty(notice.getNoticeTime()) ? "0"
						: notice.getNoticeTime())));
		// A parse failure is only logged and leaves mData null, which sends the row to the blank
		// branch below.
		JSONObject mData = null;
		if (!TextUtils.isEmpty(notice.getContent())) {
			try {
				mData = new JSONObject(notice.getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Views are filled and listeners attached only when the type is non-empty and the content
		// parsed as JSON. Otherwise the texts are cleared and the buttons hidden, so a recycled view
		// neither shows nor acts on its previous row.
		if(!TextUtils.isEmpty(notice.getmType())&&mData!=null){
			
			// Upgrade and auth rows use fixed titles and icons and show only the delete button,
			// with the text taken from the "content" key.
			if (notice.getmType().equals("upgrade")) {// 系统通知
				cell.avatarImageView.setImageResource(R.drawable.message_img_03);
				String content=mData.optString("content");
				cell.titleView.setText("系统新版本");
				cell.desView.setText(content);
				
				
				cell.agreeBt.setVisibility(View.GONE);
				cell.notAgreeBt.setVisibility(View.GONE);
				cell.timeView.setVisibility(View.GONE);
				cell.deleteBt.setVisibility(View.VISIBLE);
				
				
			} else if (notice.getmType().equals("addfriend")) {// 有人请求加好友
				
				// Request rows show the sender's "reason" and offer accept and decline but no
				// delete; friendok, groupok, upgrade and auth rows instead offer only delete.
				String content=mData.optString("reason");
				cell.desView.setText(content);
				JSONObject userData = mData.optJSONObject("user");
				if (userData != null) {
					cell.titleView.setText(userData.optString("nick"));
				}
				// A remote avatar is loaded only when the "avatar" path is non-empty and
				// Utils.isImg accepts it; the URL is the file server prefix from LoginUtils with
				// the path appended. Otherwise gender "1" picks the boy image, "2" the girl image,
				// and anything else, including a missing "user" object, the default avatar.
				if (userData != null && !TextUtils.isEmpty(userData.optString("avatar"))&&Utils.isImg(userData.optString("avatar"))) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext)
									+ userData.optString("avatar"),
									cell.avatarImageView,
							CustomerApp.options);
				}else{
					if (userData != null && userData.optString("gender").equals("1")) {
						cell.avatarImageView.setImageResource(R.drawable.boy);
					} else if (userData != null && userData.optString("gender").equals("2")) {
						cell.avatarImageView.setImageResource(R.drawable.girl);
					} else {
						cell.avatarImageView
								.setImageResource(R.drawable.default_avatar);
					}
				}
				
				cell.agreeBt.setVisibility(View.VISIBLE);
				cell.notAgreeBt.setVisibility(View.VISIBLE);
				cell.timeView.setVisibility(View.GONE);
				cell.deleteBt.setVisibility(View.GONE);
				
				
			} else if (notice.getmType().equals("friendok")) {// 请求加好友成功
				// When "user" is missing, the title and description are not set here and keep
				// whatever the recycled view last showed.
				JSONObject userData = mData.optJSONObject("user");
				if (userData != null) {
					cell.titleView.setText(userData.optString("nick"));
					cell.desView.setText(userData.optString("nick") + "已同意成为您的好友");
				}
				if (userData != null && !TextUtils.isEmpty(userData.optString("avatar"))&&Utils.isImg(userData.optString("avatar"))) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext)
									+ userData.optString("avatar"),
									cell.avatarImageView,
							CustomerApp.options);
				}else{
					if (userData != null && userData.optString("gender").equals("1")) {
						cell.avatarImageView.setImageResource(R.drawable.boy);
					} else if (userData != null && userData.optString("gender").equals("2")) {
						cell.avatarImageView.setImageResource(R.drawable.girl);
					} else {
						cell.avatarImageView
								.setImageResource(R.drawable.default_avatar);
					}
				}
				
				cell.agreeBt.setVisibility(View.GONE);
				cell.deleteBt.setVisibility(View.VISIBLE);
				cell.notAgreeBt.setVisibility(View.GONE);
				cell.timeView.setVisibility(View.GONE);

			} else if (notice.getmType().equals("joingroup")) {// 有人申请入群
				
				String content=mData.optString("reason");
				cell.desView.setText(content);
				JSONObject userData = mData.optJSONObject("user");
				if (userData != null) {
					cell.titleView.setText(userData.optString("nick"));
				}

				if (userData != null && !TextUtils.isEmpty(userData.optString("avatar"))&&Utils.isImg(userData.optString("avatar"))) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext)
									+ userData.optString("avatar"),
									cell.avatarImageView,
							CustomerApp.options);
				}else{
					if (userData != null && userData.optString("gender").equals("1")) {
						cell.avatarImageView.setImageResource(R.drawable.boy);
					} else if (userData != null && userData.optString("gender").equals("2")) {
						cell.avatarImageView.setImageResource(R.drawable.girl);
					} else {
						cell.avatarImageView
								.setImageResource(R.drawable.default_avatar);
					}
				}
				cell.timeView.setVisibility(View.GONE);
				cell.deleteBt.setVisibility(View.GONE);
				cell.agreeBt.setVisibility(View.VISIBLE);
				cell.notAgreeBt.setVisibility(View.VISIBLE);
			} else if (notice.getmType().equals("groupok")) {// 申请加群成功
				// The description embeds the sender's nick, so a missing nick yields an empty name
				// inside the sentence.
				JSONObject userData = mData.optJSONObject("user");
				if (userData != null) {
					cell.titleView.setText(userData.optString("nick"));
					cell.desView.setText("群主：" + userData.optString("nick")
							+ "已同意您加入群");
				}
				
				if (userData != null && !TextUtils.isEmpty(userData.optString("avatar"))&&Utils.isImg(userData.optString("avatar"))) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext)
									+ userData.optString("avatar"),
									cell.avatarImageView,
							CustomerApp.options);
				}else{
					if (userData != null && userData.optString("gender").equals("1")) {
						cell.avatarImageView.setImageResource(R.drawable.boy);
					} else if (userData != null && userData.optString("gender").equals("2")) {
						cell.avatarImageView.setImageResource(R.drawable.girl);
					} else {
						cell.avatarImageView
								.setImageResource(R.drawable.default_avatar);
					}
				}
				cell.agreeBt.setVisibility(View.GONE);
				cell.notAgreeBt.setVisibility(View.GONE);
				cell.deleteBt.setVisibility(View.VISIBLE);
				cell.timeView.setVisibility(View.GONE);
			}else if(notice.getmType().equals("auth")) {// 认证申请
				String content=mData.optString("content");
				cell.titleView.setText("认证申请");
				cell.desView.setText(content);
				cell.avatarImageView.setImageResource(R.drawable.message_img);
				
				cell.agreeBt.setVisibility(View.GONE);
				cell.notAgreeBt.setVisibility(View.GONE);
				cell.deleteBt.setVisibility(View.VISIBLE);
				cell.timeView.setVisibility(View.GONE);
				
			}
			
			// A new listener is created on each bind and captures this row's notice, so a recycled
			// button always acts on the notice bound most recently.
			MyClickListener listener=new MyClickListener(notice);
			
			cell.agreeBt.setOnClickListener(listener);
			cell.notAgreeBt.setOnClickListener(listener);
			cell.deleteBt.setOnClickListener(listener);
		} else {
			cell.titleView.setText("");
			cell.desView.setText("");
			cell.agreeBt.setVisibility(View.GONE);
			cell.notAgreeBt.setVisibility(View.GONE);
			cell.deleteBt.setVisibility(View.GONE);
		}

		return convertView;

	}
	
	/**
	 * Handles clicks for the three row buttons, dispatching on the clicked view's id and then on
	 * the captured notice's mType.
	 */
	class MyClickListener implements View.OnClickListener {
		private HistoryChatBean notice;
		public MyClickListener(HistoryChatBean notice) {
			this.notice = notice;
		}
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.agreeBt:
				// The content is parsed again here because only the notice, not the JSON built in
				// getView, is kept by the listener.
				JSONObject mData = null;
				if (!TextUtils.isEmpty(notice.getContent())) {
					try {
						mData = new JSONObject(notice.getContent());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (notice.getmType().equals("addfriend")) {// 同意添加好友额
					if (mData != null) {
						try {
							// The "user" value is read as a string and parsed again; a missing uid
							// gives optInt's 0, so "0" is sent as the target user.
							JSONObject user = new JSONObject(mData.optString("user"));
							sendDataToServer(
									TaskMethod.FRIEND_APPROVE,
									null,
									user.optInt("uid") + "", notice);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(notice.getmType().equals("joingroup")){
					if (mData!= null) {
						try {
						// Because userid is built from optInt, it is at least "0" and never empty,
						// so in practice only an empty "gid" stops the request.
						String gid = mData.optString("gid");
						JSONObject user = new JSONObject(mData.optString("user"));
						String userid=user.optInt("uid") + "";
							 // The notice is not removed here; removal happens only in the success
							 // callback of sendDataToServer, so a failed request leaves the row in
							 // place for another try.
							 if(!TextUtils.isEmpty(gid)&&!TextUtils.isEmpty(userid)){
								 sendDataToServer(
											TaskMethod.GROUP_APPLY,
											gid, userid, notice);
							 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// Declining makes no server call: the notice is dropped locally and from storage, and
			// "update_system" is broadcast. Clicks on other types do nothing.
			case R.id.notAgreeBt:
				
				if (notice.getmType().equals("addfriend")) {// 拒绝添加好友额 直接删除
					mDatas.remove(notice);
					notifyDataSetChanged();
					// Stored messages are matched by their notice time, so any other message with
					// the same time string would be deleted too.
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent(
							"update_system");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
					
				}else if(notice.getmType().equals("joingroup")){
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent(
							"update_system");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}
				break;
			// Delete handles friendok, groupok, upgrade and auth with the same local removal,
			// storage deletion and "update_system" broadcast used for declining.
			case R.id.deleteBt:
				
				if (notice.getmType().equals("friendok")) {// 加好友成功 直接删除
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent(
							"update_system");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
					
				}else if(notice.getmType().equals("groupok")){
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent(
							"update_system");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}else if(notice.getmType().equals("upgrade")){
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent(
							"update_system");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}else if(notice.getmType().equals("auth")){
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent(
							"update_system");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}
				break;
			}
		}
	
	}
	
	/**
	 * Caches the row's child views on the row via setTag, so findViewById runs only when a row is
	 * first inflated.
	 */
	static class CellHolder {
		RoundImageView avatarImageView;

		TextView timeView;
		TextView titleView;
		TextView desView;

		Button agreeBt;
		Button notAgreeBt;
		Button deleteBt;
	}

	/**
	 * Builds the request body from the method: FRIEND_APPROVE sends touserid, GROUP_APPLY sends
	 * groupid and userid, and any other method sends an empty JSON object. groupId is only read
	 * for GROUP_APPLY, which is why the friend path passes null.
	 */
	public void sendDataToServer(TaskMethod method,
			String groupId, String userid, final HistoryChatBean notice) {

		JSONObject jsonObject = new JSONObject();
		switch (method) {
		
		// A JSONException from put is only logged, and the request is still sent with whatever
		// fields were added.
		case FRIEND_APPROVE:
			try {
				jsonObject.put("touserid", userid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GROUP_APPLY:
			try {
				jsonObject.put("groupid", groupId);
				jsonObject.put("userid", userid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		method.newRequest(null, mContext, new IRequestCallback() {
			@Override
			public void onPreExe(TaskMethod method) {

			}

			@Override
			public boolean onError(TaskMethod method, int errorcoode,
					String errorMessage) {
				// On failure, the server's error message is shown as a short toast and the notice
				// stays in the list.
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT)
						.show();
				return true;
			}

			// On success, the notice is removed from mDatas and from storage, then "get_friend" or
			// "get_group" is broadcast with an empty bundle according to the method. Other methods
			// change nothing here.
			@Override
			public void onSuccess(TaskMethod method, Object result) {
				switch (method) {
				

				case FRIEND_APPROVE:
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intent = new Intent("get_friend");
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
					break;
				case GROUP_APPLY:
					mDatas.remove(notice);
					notifyDataSetChanged();
					MessageManager.getInstance(mContext).deleteMsgByTime(notice.getNoticeTime());
					Intent intents = new Intent("get_group");
					Bundle bundles = new Bundle();
					intents.putExtras(bundles);
					mContext.sendBroadcast(intents);
					
					
				}

			}

		}, jsonObject).execute();

	}

}
