/*
 * Binds a list of chat messages to a ListView. Each row goes on the left when isReceived is 0 and
 * on the right otherwise, with a text or image layout chosen by the message type string. getView
 * creates or reuses a view holder stored in the row's tag and hands it to one of six display
 * methods to fill the views. It then attaches click listeners that open a user card for avatars or
 * a full-size photo viewer for image bodies. Every display method ends in displayTime, which reads
 * the shared items list by position again. Image paths are relative and get the file server prefix
 * from LoginUtils before CustomerApp's shared loader fetches them.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.IMMessage;
import com.quarinia.dingding.dao.login.UserInfo;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.util.DateUtils;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.util.List;

/**
 * The adapter does not override getViewTypeCount, so the ListView treats all rows as one view type
 * and may hand any recycled row to any position. That is why getView checks the holder class in
 * the tag before reusing a view. Row holders are inner, non-static classes, so each one keeps a
 * reference to this adapter.
 */
public class MessageListAdapter extends BaseAdapter {
	/**
	 * Backing list, indexed by position in getView, displayTime and the avatar fallbacks. It is
	 * stored by reference, so a change the caller makes to the same list shows up on the next
	 * redraw.
	 */
	private List<IMMessage> items;
	private LayoutInflater inflater;
	private Context context;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	/**
	 * The ListView this adapter draws into. It is kept only so refreshList can move the selection
	 * to the newest row.
	 */
	private ListView adapterList;
	/**
	 * Optional user. When it is non-null, every left avatar click opens this user's card instead
	 * of the card of the message's sender.
	 */
	private UserInfo user;
	/**
	 * Can be called at any time. The left avatar listeners read the field when clicked, not when
	 * built, so rows already on screen follow the change too.
	 */
	public void setUser(UserInfo user) {
		this.user = user;
	}


	/**
	 * The same context is later used to read login values through LoginUtils and to start
	 * activities from the click handlers and showImg.
	 */
	public MessageListAdapter(Context context, List<IMMessage> items,
			ListView adapterList) {
		this.context = context;
		this.items = items;
		this.adapterList = adapterList;
		// Built once here and reused for every row inflated in getView.
		inflater = LayoutInflater.from(context);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	/** 刷新listview
	 * @param items
	 */
	public void refreshList(List<IMMessage> items) {
		// The argument replaces the stored list. A null argument throws on size() in the next
		// line, before notifyDataSetChanged can run.
		this.items = items;
		// Only lists of two or more rows scroll. For example, with 5 messages the selection goes
		// to position 4, while with a single message no setSelection call is made.
		if (this.items.size() > 1) {
			adapterList.setSelection((items.size() - 1));
		}
		// Makes the ListView call getCount and getView again against the new list.
		this.notifyDataSetChanged();
	}

	/*
	 * 得到项目数量
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of failing.
		return (items == null) ? 0 : items.size();
	}

	/*
	 * 得到一行项目
	 */
	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no null check here, so callers must stay within 0 to
		// getCount() minus 1.
		return items.get(position);
	}

	/*
	 * 得到行项目id
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes whenever rows are inserted before it.
		return position;
	}

	/*
	 * 重画list每一行
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is caught at the end. The row then shows whatever
		// convertView holds at that moment, and the rest of the list keeps drawing.
		try {
			IMMessage message = items.get(position);
			// 绑定数据
			final String content = message.getContent();// 内容
			String nickname = message.getNickname();// 昵称
			int msgCate = message.getmCate();// 消息类别，6为群组消息
			int isReceived = message.getIsReceived();// 0为他人发来的消息，显示在左侧；其他显示在右侧
			String msgType = message.getmType();// 消息体类型，text为文本类型,image为图片类型,其他按文本处理
			// Declared final, like content, so the listeners built after the display step can use
			// it.
			final String user_id = message.getFromUserId();// from user_id
			//初始化消息体分辨标记
			int type;
			// A null type string throws on equals here and lands in the outer catch. Any value
			// other than text or image maps to the text layouts, type 0.
			if (msgType.equals("text")) {// 文字
				type = 0;
			} else if (msgType.equals("image")) {// 图片
				type = 1;
			} else {
				type = 0;
			}
			// 初始化聊天窗口
			if (convertView == null) {
				// Fresh row: inflate the layout for this side and type, look up each child once,
				// fill it, and store the holder in the tag. A later recycle can then skip
				// findViewById.
				if (isReceived == 0) {//当前消息为他人，显示在左侧
					switch (type) {
					case 0:// 处理消息体为文本类型数据
						ViewHolderLeftText holderLeftText = new ViewHolderLeftText();
						convertView = inflater.inflate(R.layout.chat_left_text,
								null);
						holderLeftText.timeTV = (TextView) convertView
								.findViewById(R.id.textview_time);
						holderLeftText.leftAvatar = (ImageView) convertView
								.findViewById(R.id.image_portrait_l);
						holderLeftText.leftNickname = (TextView) convertView
								.findViewById(R.id.textview_name_l);
						holderLeftText.leftText = (TextView) convertView
								.findViewById(R.id.textview_content_l);
						// All four views are looked up before filling, because displayLeftText
						// writes to every one of them.
						displayLeftText(message, msgCate, content, nickname,
								holderLeftText, position);
						convertView.setTag(holderLeftText);
						break;
					case 1:// 处理消息体为图片类型数据
						ViewHolderLeftImage holderLeftImg = new ViewHolderLeftImage();
						convertView = inflater.inflate(R.layout.chat_left_image,
								null);
						holderLeftImg.layoutContentL = (RelativeLayout) convertView
								.findViewById(R.id.layout_content_l);
						holderLeftImg.timeTV = (TextView) convertView
								.findViewById(R.id.textview_time);
						holderLeftImg.leftAvatar = (ImageView) convertView
								.findViewById(R.id.image_portrait_l);
						holderLeftImg.leftNickname = (TextView) convertView
								.findViewById(R.id.textview_name_l);
						holderLeftImg.leftPhoto = (ImageView) convertView
								.findViewById(R.id.photo_content_l);
						displayLeftImage(message, msgCate, content, nickname,
								holderLeftImg, position);
						convertView.setTag(holderLeftImg);
						break;
					// The voice holder looks up the content area, time, avatar, nickname and voice
					// icon. displayLeftVoice writes only the icon tag, the avatar and the time.
					case 2:// 处理消息体为语音类型数据
						ViewHolderLeftVoice holderLeftVoice = new ViewHolderLeftVoice();
						convertView = inflater.inflate(R.layout.chat_left_voice,
								null);
						holderLeftVoice.layoutContentL = (RelativeLayout) convertView
								.findViewById(R.id.layout_content_l);
						holderLeftVoice.timeTV = (TextView) convertView
								.findViewById(R.id.textview_time);
						holderLeftVoice.leftAvatar = (ImageView) convertView
								.findViewById(R.id.image_portrait_l);
						holderLeftVoice.leftNickname = (TextView) convertView
								.findViewById(R.id.textview_name_l);
						holderLeftVoice.leftVoice = (ImageView) convertView
								.findViewById(R.id.receiverVoiceNode);
						displayLeftVoice(message, content, holderLeftVoice, position);
						convertView.setTag(holderLeftVoice);
						break;
					}
				} else {//当前消息为自己，显示在右侧
					switch (type) {
					case 0:// 处理消息体为文本类型数据
						ViewHolderRightText holderRightText = new ViewHolderRightText();
						convertView = inflater.inflate(R.layout.chat_right_text,
								null);
						holderRightText.timeTV = (TextView) convertView
								.findViewById(R.id.textview_time);
						holderRightText.rightAvatar = (ImageView) convertView
								.findViewById(R.id.image_portrait_r);
						holderRightText.rightNickname = (TextView) convertView
								.findViewById(R.id.textview_name_r);
						holderRightText.rightText = (TextView) convertView
								.findViewById(R.id.textview_content_r);
						// Right rows take no message or category here, because the avatar comes
						// from the logged-in user rather than from the message.
						displayRightText(content, nickname, holderRightText,
								position);

						convertView.setTag(holderRightText);
						break;
					case 1:// 处理消息体为图片类型数据
						ViewHolderRightImage holderRightImg = new ViewHolderRightImage();
						convertView = inflater.inflate(R.layout.chat_right_image,
								null);
						holderRightImg.layoutContentR = (RelativeLayout) convertView
								.findViewById(R.id.layout_content_r);
						holderRightImg.timeTV = (TextView) convertView
								.findViewById(R.id.textview_time);
						holderRightImg.rightAvatar = (ImageView) convertView
								.findViewById(R.id.image_portrait_r);
						holderRightImg.rightNickname = (TextView) convertView
								.findViewById(R.id.textview_name_r);
						holderRightImg.rightPhoto = (ImageView) convertView
								.findViewById(R.id.photo_content_r);
						holderRightImg.photoProgress = (TextView) convertView
								.findViewById(R.id.photo_content_progress);
						holderRightImg.rightProgress = (ProgressBar) convertView
								.findViewById(R.id.view_progress_r);
						// The right image holder also looks up a progress text and a progress bar.
						// displayRightImage as shown sets only the avatar, the photo and the time.
						displayRightImage(message, content, holderRightImg, position);
						convertView.setTag(holderRightImg);
						break;
					case 2:// 处理消息体为语音类型数据
						ViewHolderRightVoice holderRightVoice = new ViewHolderRightVoice();
						convertView = inflater.inflate(R.layout.chat_right_voice,
								null);
						holderRightVoice.layoutContentR = (RelativeLayout) convertView
								.findViewById(R.id.layout_content_r);
						holderRightVoice.timeTV = (TextView) convertView
								.findViewById(R.id.textview_time);
						holderRightVoice.rightAvatar = (ImageView) convertView
								.findViewById(R.id.image_portrait_r);
						holderRightVoice.rightNickname = (TextView) convertView
								.findViewById(R.id.textview_name_r);
						holderRightVoice.rightVoice = (ImageView) convertView
								.findViewById(R.id.senderVoiceNode);
						holderRightVoice.rightProgress = (ProgressBar) convertView
								.findViewById(R.id.view_progress_r);
						displayRightVoice(message, content, holderRightVoice, position);
						convertView.setTag(holderRightVoice);
						break;
					}
				}
			} else {
				// 利用convertview重绘操作，性能优化
				if (isReceived == 0) {
					switch (type) {
					case 0:// 处理消息体为文本类型数据
						// The recycled view may come from a row of another side or type. If the
						// holder in its tag matches, only the data is rebound; on a mismatch the
						// view is discarded and a new one is inflated below.
						if (convertView.getTag() instanceof ViewHolderLeftText) {
							ViewHolderLeftText holderLeftText = (ViewHolderLeftText) convertView
									.getTag();
							displayLeftText(message, msgCate, content, nickname,
									holderLeftText, position);
						} else {
							// Mismatch: builds a new row exactly as the fresh-row branch does, and
							// the old convertView is not used.
							ViewHolderLeftText holderLeftText = new ViewHolderLeftText();
							convertView = inflater.inflate(
									R.layout.chat_left_text, null);
							holderLeftText.timeTV = (TextView) convertView
									.findViewById(R.id.textview_time);
							holderLeftText.leftAvatar = (ImageView) convertView
									.findViewById(R.id.image_portrait_l);
							holderLeftText.leftNickname = (TextView) convertView
									.findViewById(R.id.textview_name_l);
							holderLeftText.leftText = (TextView) convertView
									.findViewById(R.id.textview_content_l);
							displayLeftText(message, msgCate, content, nickname,
									holderLeftText, position);
							convertView.setTag(holderLeftText);
						}
						break;
					case 1:// 处理消息体为图片类型数据
						// Same tag test for left image rows. A match rebinds the existing holder,
						// including clearing and reloading the photo.
						if (convertView.getTag() instanceof ViewHolderLeftImage) {
							ViewHolderLeftImage holderLeftImg = (ViewHolderLeftImage) convertView
									.getTag();
							displayLeftImage(message, msgCate, content, nickname,
									holderLeftImg, position);
						} else {
							ViewHolderLeftImage holderLeftImg = new ViewHolderLeftImage();
							convertView = inflater.inflate(
									R.layout.chat_left_image, null);
							holderLeftImg.layoutContentL = (RelativeLayout) convertView
									.findViewById(R.id.layout_content_l);
							holderLeftImg.timeTV = (TextView) convertView
									.findViewById(R.id.textview_time);
							holderLeftImg.leftAvatar = (ImageView) convertView
									.findViewById(R.id.image_portrait_l);
							holderLeftImg.leftNickname = (TextView) convertView
									.findViewById(R.id.textview_name_l);
							holderLeftImg.leftPhoto = (ImageView) convertView
									.findViewById(R.id.photo_content_l);
							displayLeftImage(message, msgCate, content, nickname,
									holderLeftImg, position);
							convertView.setTag(holderLeftImg);
						}
						break;
						
					case 2:// 处理消息体为语音类型数据
						// Same tag test for left voice rows. A match only rewrites the icon tag,
						// the avatar and the time.
						if (convertView.getTag() instanceof ViewHolderLeftVoice) {
							ViewHolderLeftVoice holderLeftVoice = (ViewHolderLeftVoice) convertView
									.getTag();
							displayLeftVoice(message, content, holderLeftVoice, position);
						} else {
							ViewHolderLeftVoice holderLeftVoice = new ViewHolderLeftVoice();
							convertView = inflater.inflate(
									R.layout.chat_left_voice, null);
							holderLeftVoice.layoutContentL = (RelativeLayout) convertView
									.findViewById(R.id.layout_content_l);
							holderLeftVoice.timeTV = (TextView) convertView
									.findViewById(R.id.textview_time);
							holderLeftVoice.leftAvatar = (ImageView) convertView
									.findViewById(R.id.image_portrait_l);
							holderLeftVoice.leftNickname = (TextView) convertView
									.findViewById(R.id.textview_name_l);
							holderLeftVoice.leftVoice = (ImageView) convertView
									.findViewById(R.id.receiverVoiceNode);
							displayLeftVoice(message, content, holderLeftVoice, position);
							convertView.setTag(holderLeftVoice);
						}
						break;
					}
				} else {
					switch (type) {
					case 0:// 处理消息体为文本类型数据
						// Same tag test for own text rows. A match rewrites the avatar, nickname,
						// text and time.
						if (convertView.getTag() instanceof ViewHolderRightText) {
							ViewHolderRightText holderRightText = (ViewHolderRightText) convertView
									.getTag();
							displayRightText(content, nickname, holderRightText,
									position);
						} else {
							ViewHolderRightText holderRightText = new ViewHolderRightText();
							convertView = inflater.inflate(
									R.layout.chat_right_text, null);
							holderRightText.timeTV = (TextView) convertView
									.findViewById(R.id.textview_time);
							holderRightText.rightAvatar = (ImageView) convertView
									.findViewById(R.id.image_portrait_r);
							holderRightText.rightNickname = (TextView) convertView
									.findViewById(R.id.textview_name_r);
							holderRightText.rightText = (TextView) convertView
									.findViewById(R.id.textview_content_r);		
							displayRightText(content, nickname, holderRightText,
									position);
							convertView.setTag(holderRightText);
						}
						break;
					case 1:// 处理消息体为图片类型数据
						// Same tag test for own image rows. A matching holder is reused with its
						// progress views untouched.
						if (convertView.getTag() instanceof ViewHolderRightImage) {
							ViewHolderRightImage holderRightImg = (ViewHolderRightImage) convertView
									.getTag();
							displayRightImage(message, content, holderRightImg, position);
						} else {
							ViewHolderRightImage holderRightImg = new ViewHolderRightImage();
							convertView = inflater.inflate(
									R.layout.chat_right_image, null);
							holderRightImg.layoutContentR = (RelativeLayout) convertView
									.findViewById(R.id.layout_content_r);
							holderRightImg.timeTV = (TextView) convertView
									.findViewById(R.id.textview_time);
							holderRightImg.rightAvatar = (ImageView) convertView
									.findViewById(R.id.image_portrait_r);
							holderRightImg.rightNickname = (TextView) convertView
									.findViewById(R.id.textview_name_r);
							holderRightImg.rightPhoto = (ImageView) convertView
									.findViewById(R.id.photo_content_r);
							holderRightImg.photoProgress = (TextView) convertView
									.findViewById(R.id.photo_content_progress);
							holderRightImg.rightProgress = (ProgressBar) convertView
									.findViewById(R.id.view_progress_r);
							displayRightImage(message, content, holderRightImg, position);
							convertView.setTag(holderRightImg);
						}
						break;						
					case 2:// 处理消息体为语音类型数据
						// Same tag test for own voice rows. The progress bar state comes from the
						// message's send result.
						if (convertView.getTag() instanceof ViewHolderRightVoice) {
							ViewHolderRightVoice holderRightVoice = (ViewHolderRightVoice) convertView
									.getTag();
							displayRightVoice(message, content, holderRightVoice, position);
						} else {
							ViewHolderRightVoice holderRightVoice = new ViewHolderRightVoice();
							convertView = inflater.inflate(
									R.layout.chat_right_voice, null);
							holderRightVoice.layoutContentR = (RelativeLayout) convertView
									.findViewById(R.id.layout_content_r);
							holderRightVoice.timeTV = (TextView) convertView
									.findViewById(R.id.textview_time);
							holderRightVoice.rightAvatar = (ImageView) convertView
									.findViewById(R.id.image_portrait_r);
							holderRightVoice.rightNickname = (TextView) convertView
									.findViewById(R.id.textview_name_r);
							holderRightVoice.rightVoice = (ImageView) convertView
									.findViewById(R.id.senderVoiceNode);
							holderRightVoice.rightProgress = (ProgressBar) convertView
									.findViewById(R.id.view_progress_r);
							displayRightVoice(message, content, holderRightVoice, position);
							convertView.setTag(holderRightVoice);
						}
					}
				}
			}
			// 设置头像监听事件
			if (convertView.getTag() instanceof ViewHolderLeftText) {
				// Listeners are attached after the display methods run, so they replace any
				// listener a display method set on the same view, such as the empty one from
				// displayLeftText.
				ViewHolderLeftText hl = (ViewHolderLeftText) convertView
						.getTag();
				// Each bind creates a new listener holding this row's sender id, so a recycled
				// avatar never opens the previous sender's card.
				hl.leftAvatar.setOnClickListener(new leftAvatarClickListener(user_id)); //别人头像监听事件
			} else if (convertView.getTag() instanceof ViewHolderLeftImage) {
				ViewHolderLeftImage hl = (ViewHolderLeftImage) convertView
						.getTag();
				hl.leftAvatar.setOnClickListener(new leftAvatarClickListener(user_id)); //别人头像监听事件
				// Tapping the image area opens the viewer with content as stored, without the file
				// server prefix used to load the thumbnail.
				hl.layoutContentL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							showImg(context,content);
					}
				});				
			} else if (convertView.getTag() instanceof ViewHolderLeftVoice) {
				ViewHolderLeftVoice hl = (ViewHolderLeftVoice) convertView
						.getTag();
				hl.leftAvatar.setOnClickListener(new leftAvatarClickListener(user_id)); //别人头像监听事件
			} else if (convertView.getTag() instanceof ViewHolderRightText) {
				ViewHolderRightText hr = (ViewHolderRightText) convertView
						.getTag();
				// Own-avatar clicks ignore the message and always open the logged-in user's card.
				hr.rightAvatar
						.setOnClickListener(new rightAvatarClickListener()); // 自己头像监听事件
			} else if (convertView.getTag() instanceof ViewHolderRightImage) {
				ViewHolderRightImage hr = (ViewHolderRightImage) convertView
						.getTag();
				hr.rightAvatar
						.setOnClickListener(new rightAvatarClickListener()); // 自己头像监听事件
				// Same as the left image row: the whole content area is the tap target, not only
				// the photo.
				hr.layoutContentR.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImg(context,content);
					}
				});				
			} else if (convertView.getTag() instanceof ViewHolderRightVoice) {
				ViewHolderRightVoice hr = (ViewHolderRightVoice) convertView
						.getTag();
				hr.rightAvatar
						.setOnClickListener(new rightAvatarClickListener()); // 自己头像监听事件
			}
		} catch (Exception e) {
			// Failures are only printed, and the method still reaches the return below.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 消息体类型为文本，显示在左侧
	 * @param msg
	 * @param msgCate
	 * @param content
	 * @param nickname
	 * @param viewHolderLeftText
	 * @param position
	 * 
	 */
	private void displayLeftText(IMMessage msg, int msgCate, String content,
			String nickname, ViewHolderLeftText viewHolderLeftText,int position) {
		try {
			// Category 6 shows the sender's nickname beside left rows. Any other category sets the
			// view to GONE, which also hides a nickname left visible by a recycled group row.
			if (msgCate == 6) {// 消息来自群组，让左侧头像旁边显示昵称
				viewHolderLeftText.leftNickname.setVisibility(View.VISIBLE);
				viewHolderLeftText.leftNickname.setText(nickname);
			} else {
				viewHolderLeftText.leftNickname.setVisibility(View.GONE);
			}
			viewHolderLeftText.leftText.setText(content);// 内容
			// 处理当前消息左侧头像
			if(Utils.isImg(msg.getAvatar())){
				// The stored avatar path is relative. It is appended to the file server address
				// and loaded with the app-wide avatar options.
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+msg.getAvatar(), viewHolderLeftText.leftAvatar,
						CustomerApp.options);							
			}else{
				// Re-reads the entry by position instead of using msg. Called from getView, both
				// refer to the same item.
				IMMessage message = items.get(position);						
				// Gender 1 picks the boy drawable, 2 the girl drawable, and any other value the
				// default. Every branch sets an image, so a recycled row never keeps the previous
				// sender's avatar.
				if (message.getGender()==1) {
					viewHolderLeftText.leftAvatar.setImageResource(R.drawable.boy);
				} else if (message.getGender()==2) {
					viewHolderLeftText.leftAvatar.setImageResource(R.drawable.girl);
				}else{
					viewHolderLeftText.leftAvatar.setImageResource(R.drawable.default_avatar);
				}
			}
			// 处理时间
			displayTime(position, viewHolderLeftText.timeTV);

			// This empty listener is replaced in getView right after this method returns.
			viewHolderLeftText.leftAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示图片消息，显示在左侧
	 * @param msg
	 * @param msgCate
	 * @param content
	 * @param nickname
	 * @param viewHolderLeftImage
	 * @param position
	 * 
	 */
	private void displayLeftImage(IMMessage msg, int msgCate, String content,
			String nickname, ViewHolderLeftImage viewHolderLeftImage,int position) {
		if (msgCate == 6) {// 消息来自群组，让左侧头像旁边显示昵称
			viewHolderLeftImage.leftNickname.setVisibility(View.VISIBLE);
			viewHolderLeftImage.leftNickname.setText(nickname);
		} else {
			viewHolderLeftImage.leftNickname.setVisibility(View.GONE);
		}
		// 处理左侧头像
		if(Utils.isImg(msg.getAvatar())){
			// Same avatar choice as displayLeftText: an image path is loaded from the file server,
			// otherwise a drawable is picked by gender.
			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+msg.getAvatar(), viewHolderLeftImage.leftAvatar,
					CustomerApp.options);							
		}else{
			IMMessage message = items.get(position);						
			if (message.getGender()==1) {
				viewHolderLeftImage.leftAvatar.setImageResource(R.drawable.boy);
			} else if (message.getGender()==2) {
				viewHolderLeftImage.leftAvatar.setImageResource(R.drawable.girl);
			}else{
				viewHolderLeftImage.leftAvatar.setImageResource(R.drawable.default_avatar);
			}
		}		
		// Clearing first keeps a recycled row from showing the previous message's photo while the
		// loader fetches the new one.
		viewHolderLeftImage.leftPhoto.setImageBitmap(null);//先清除
		// The message body holds the image's relative path. It is loaded with the photo options
		// rather than the avatar options.
		CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+content, viewHolderLeftImage.leftPhoto,
				CustomerApp.photooptions);		
			
		// 处理消息显示
		displayTime(position, viewHolderLeftImage.timeTV);
	}

	/**
	 * 显示语音消息，显示在左侧
	 * @param msg
	 * @param content
	 * @param viewHolderLeftVoice
	 * @param position
	 * 
	 */
	private void displayLeftVoice(IMMessage msg, String content,
			ViewHolderLeftVoice viewHolderLeftVoice,int position) {
			// Stores the content on the voice icon's tag. Nothing here writes it to a visible
			// view.
			viewHolderLeftVoice.leftVoice.setTag(content);
			// Only an image-path avatar is loaded. Unlike the text and image rows there is no
			// gender fallback, so otherwise the avatar view is not touched.
			if(Utils.isImg(msg.getAvatar())){//语音头像处理
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+msg.getAvatar(), viewHolderLeftVoice.leftAvatar,
						CustomerApp.options);							
			}
			// Time is handled the same way as for every other row.
			displayTime(position, viewHolderLeftVoice.timeTV);				
	}

	/**
	 * 显示文本消息，显示在右侧
	 * @param content
	 * @param nickname
	 * @param viewHolderRightText
	 * @param position
	 * 
	 */
	private void displayRightText(String content, String nickname,
			ViewHolderRightText viewHolderRightText,int position) {
		try{
			// Own rows use the logged-in user's stored avatar path rather than one from the
			// message. An empty or non-image path falls back to a drawable chosen by gender.
			if(!TextUtils.isEmpty(LoginUtils.getUserImageUrl(context)) && Utils.isImg(LoginUtils.getUserImageUrl(context))){
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+LoginUtils.getUserImageUrl(context), viewHolderRightText.rightAvatar, CustomerApp.options);				
			}else{
				// Gender from LoginUtils is compared as the strings 1 and 2. Any other string
				// selects the default avatar.
				if (LoginUtils.getGender(context).equals("1")) {
					viewHolderRightText.rightAvatar.setImageResource(R.drawable.boy);
				} else if (LoginUtils.getGender(context).equals("2")) {
					viewHolderRightText.rightAvatar.setImageResource(R.drawable.girl);
				}else{
					viewHolderRightText.rightAvatar.setImageResource(R.drawable.default_avatar);
				}
			}
			// Unlike left rows, the nickname is always set and its visibility is not changed here.
			viewHolderRightText.rightNickname.setText(nickname); // 昵称
			viewHolderRightText.rightText.setText(content);
	
			// 处理信息时间显示
			displayTime(position, viewHolderRightText.timeTV);			
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 显示图片消息，显示在右侧
	 * @param message
	 * @param content
	 * @param viewHolderRightImage
	 * @param position
	 * 
	 */
	private void displayRightImage(IMMessage message, String content, ViewHolderRightImage viewHolderRightImage,int position) {
	// Same avatar rule as displayRightText: a non-empty image path is loaded from the file server,
	// otherwise gender 1, 2 or other picks the drawable.
	if (!TextUtils.isEmpty(LoginUtils.getUserImageUrl(context)) && Utils.isImg(LoginUtils
				.getUserImageUrl(context))) {
			
			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+LoginUtils.getUserImageUrl(context), viewHolderRightImage.rightAvatar, CustomerApp.options);					
		} else {
			if (LoginUtils.getGender(context).equals("1")) {
				viewHolderRightImage.rightAvatar.setImageResource(R.drawable.boy);
			} else if (LoginUtils.getGender(context).equals("2")) {
				viewHolderRightImage.rightAvatar.setImageResource(R.drawable.girl);
			}else{
				viewHolderRightImage.rightAvatar.setImageResource(R.drawable.default_avatar);
			}
		}
		// Clearing first stops a recycled row from flashing the old photo while the new one loads.
		viewHolderRightImage.rightPhoto.setImageBitmap(null);//先清除		
		CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+content, viewHolderRightImage.rightPhoto,
				CustomerApp.photooptions);			
		// 处理信息时间显示
		displayTime(position, viewHolderRightImage.timeTV);
	}

	/**
	 * 显示语音消息，显示在右侧
	 * @param message
	 * @param content
	 * @param viewHolderRightVoice
	 * @param position
	 */
    private void displayRightVoice(IMMessage message, String content,ViewHolderRightVoice viewHolderRightVoice, int position) {
		// Stores the content on the voice icon's tag, as the left voice row does.
		viewHolderRightVoice.rightVoice.setTag(content);
			// The avatar URL is built without the empty and image checks that the other own rows
			// apply.
			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(context)+LoginUtils.getUserImageUrl(context), viewHolderRightVoice.rightAvatar,
					CustomerApp.options);	
			// 根据发送结果显示或隐藏进度条
			if (message.getSendResult()==1) {
				// State 1 is changed to 2 on the message object itself while the bar is shown. For
				// example, the first bind with state 1 shows the bar and stores 2. A later bind
				// with state 2 matches neither branch and leaves the bar as it was.
				message.setSendResult(2);
				viewHolderRightVoice.rightProgress.setVisibility(View.VISIBLE);
			}else if (message.getSendResult()==0) {
				// State 0 hides the bar.
				viewHolderRightVoice.rightProgress.setVisibility(View.GONE);
			}
		// 处理信息时间显示
		displayTime(position, viewHolderRightVoice.timeTV);
	}
    
	/**
	 * 设置消息时间
	 * @param position
	 * @param timeTV
	 * 
	 */
	private void displayTime(int position, TextView timeTV){
		// Time strings are read by position, so the position must be valid in items. Position 0
		// has no previous row and uses 0 as the previous time.
		String currentTime = items.get(position).getTime();
		String previewTime = null;
		// Any position of 1 or more reads the row just above it.
		if ((position - 1) >= 0) {
			previewTime = items.get(position - 1).getTime();
		} else {
			previewTime = "0";
		}
	
		try {
			// Both strings must parse as long numbers. If either fails, the exception is caught
			// and timeTV keeps whatever visibility and text it already had, which on a recycled
			// row is the last time set on it.
			long time1 = Long.valueOf(currentTime).longValue();
			// 上一条时间不是数字时不显示时间
			Long.valueOf(previewTime).longValue();
			// The previous value is only parsed, never compared, so every row whose two times are
			// numeric shows a timestamp.
			timeTV.setVisibility(View.VISIBLE);
			// DateUtils formats the value with the month-day hour:minute pattern given here.
			timeTV.setText(DateUtils.formatDate(time1, "MM-dd HH:mm"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	// 别人头像事件监听handler
	class leftAvatarClickListener implements View.OnClickListener {
		/**
		 * The sender id of the row this listener was created for.
		 */
		private String user_id;

		public leftAvatarClickListener(String user_id) {
			this.user_id = user_id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,UserCardActivity.class);
			// A user set through setUser takes priority over the row's sender id.
			if (user !=null) {
				intent.putExtra("user_id", user.getUser_id());
			}else{
				intent.putExtra("user_id", user_id);
			}
			// With CLEAR_TOP, an existing UserCardActivity in the task is brought back and the
			// activities above it are removed, instead of another copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent); 
		}
	}	
	//我的头像事件监听handler
	class rightAvatarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The logged-in id is read from LoginUtils at click time.
			Intent intent = new Intent(context,UserCardActivity.class);
			intent.putExtra("user_id", LoginUtils.getUserId(context));			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			context.startActivity(intent); 
		}
	}
	
	/**
	 * 显示大图
	 */
	protected void showImg(Context ctx, String url) {
			// Passes the path exactly as stored in the message, under the imgurl extra.
			Intent intent=new Intent(ctx, PhotoViewer.class);
			intent.putExtra("imgurl", url);
			ctx.startActivity(intent);
	}

	
	// 左侧发送文字布局
	public class ViewHolderLeftText {
		/**
		 * getView writes these fields directly, which the enclosing class can do even though they
		 * are private. A row of this type holds time, avatar, nickname and text.
		 */
		private TextView timeTV;
		private ImageView leftAvatar;
		private TextView leftNickname;
		private TextView leftText;

		public TextView getTimeTV() {
			return timeTV;
		}

		public void setTimeTV(TextView timeTV) {
			this.timeTV = timeTV;
		}

		public ImageView getLeftAvatar() {
			return leftAvatar;
		}

		public void setLeftAvatar(ImageView leftAvatar) {
			this.leftAvatar = leftAvatar;
		}

		public TextView getLeftNickname() {
			return leftNickname;
		}

		public void setLeftNickname(TextView leftNickname) {
			this.leftNickname = leftNickname;
		}

		public TextView getLeftText() {
			return leftText;
		}

		public void setLeftText(TextView leftText) {
			this.leftText = leftText;
		}

	}

	// 左侧发送图片布局
	public class ViewHolderLeftImage {
		/**
		 * layoutContentL is the tap target that opens the full-size photo. leftPhoto shows the
		 * loaded image.
		 */
		private RelativeLayout layoutContentL;
		private TextView timeTV;
		private ImageView leftAvatar;
		private TextView leftNickname;
		private ImageView leftPhoto;

		public TextView getTimeTV() {
			return timeTV;
		}

		public void setTimeTV(TextView timeTV) {
			this.timeTV = timeTV;
		}

		public ImageView getLeftAvatar() {
			return leftAvatar;
		}

		public void setLeftAvatar(ImageView leftAvatar) {
			this.leftAvatar = leftAvatar;
		}

		public TextView getLeftNickname() {
			return leftNickname;
		}

		public void setLeftNickname(TextView leftNickname) {
			this.leftNickname = leftNickname;
		}

		public ImageView getLeftPhoto() {
			return leftPhoto;
		}

		public void setLeftPhoto(ImageView leftPhoto) {
			this.leftPhoto = leftPhoto;
		}
	}
	
	// 左侧发送语音布局
	public class ViewHolderLeftVoice {
		/**
		 * Holder for received voice rows. leftVoice carries the message content in its tag.
		 */
		private RelativeLayout layoutContentL;
		private TextView timeTV;
		private ImageView leftAvatar;
		private TextView leftNickname;
		private ImageView leftVoice;
		public TextView getTimeTV() {
			return timeTV;
		}
		public void setTimeTV(TextView timeTV) {
			this.timeTV = timeTV;
		}
		public ImageView getLeftAvatar() {
			return leftAvatar;
		}
		public void setLeftAvatar(ImageView leftAvatar) {
			this.leftAvatar = leftAvatar;
		}
		public TextView getLeftNickname() {
			return leftNickname;
		}
		public void setLeftNickname(TextView leftNickname) {
			this.leftNickname = leftNickname;
		}
		public ImageView getLeftVoice() {
			return leftVoice;
		}
		public void setLeftVoice(ImageView leftVoice) {
			this.leftVoice = leftVoice;
		}
		
	}

	// 右侧发送文字布局
	public class ViewHolderRightText {
		/**
		 * Holder for own text rows. getView fills the time, avatar, nickname and text views.
		 */
		private TextView timeTV;
		private ImageView rightAvatar;
		private TextView rightNickname;
		private TextView rightText;
		private ProgressBar rightProgress;
		
		public TextView getTimeTV() {
			return timeTV;
		}

		public void setTimeTV(TextView timeTV) {
			this.timeTV = timeTV;
		}

		public ImageView getRightAvatar() {
			return rightAvatar;
		}

		public void setRightAvatar(ImageView rightAvatar) {
			this.rightAvatar = rightAvatar;
		}

		public TextView getRightNickname() {
			return rightNickname;
		}

		public void setRightNickname(TextView rightNickname) {
			this.rightNickname = rightNickname;
		}

		public TextView getRightText() {
			return rightText;
		}

		public void setRightText(TextView rightText) {
			this.rightText = rightText;
		}

		public ProgressBar getRightProgress() {
			return rightProgress;
		}

		public void setRightProgress(ProgressBar rightProgress) {
			this.rightProgress = rightProgress;
		}

	}

	// 右侧发送图片布局
	public class ViewHolderRightImage {
		/**
		 * Holder for own image rows. getView looks up photoProgress and rightProgress together
		 * with the photo views.
		 */
		private RelativeLayout layoutContentR;
		private TextView timeTV;
		private ImageView rightAvatar;
		private TextView rightNickname;
		private ImageView rightPhoto;
		private TextView photoProgress;
		private ProgressBar rightProgress;
		
		public TextView getTimeTV() {
			return timeTV;
		}

		public void setTimeTV(TextView timeTV) {
			this.timeTV = timeTV;
		}

		public ImageView getRightAvatar() {
			return rightAvatar;
		}

		public void setRightAvatar(ImageView rightAvatar) {
			this.rightAvatar = rightAvatar;
		}

		public TextView getRightNickname() {
			return rightNickname;
		}

		public void setRightNickname(TextView rightNickname) {
			this.rightNickname = rightNickname;
		}

		public ImageView getRightPhoto() {
			return rightPhoto;
		}

		public void setRightPhoto(ImageView rightPhoto) {
			this.rightPhoto = rightPhoto;
		}

		public TextView getPhotoProgress() {
			return photoProgress;
		}

		public void setPhotoProgress(TextView photoProgress) {
			this.photoProgress = photoProgress;
		}

		public ProgressBar getRightProgress() {
			return rightProgress;
		}

		public void setRightProgress(ProgressBar rightProgress) {
			this.rightProgress = rightProgress;
		}
		
	}
	
	/**
	 * Holder for own voice rows. displayRightVoice shows or hides rightProgress according to the
	 * message's send result.
	 */
	public class ViewHolderRightVoice {
		private RelativeLayout layoutContentR;
		private TextView timeTV;
		private ImageView rightAvatar;
		private TextView rightNickname;
		private ImageView rightVoice;
		private ProgressBar rightProgress;		
		public TextView getTimeTV() {
			return timeTV;
		}
		public void setTimeTV(TextView timeTV) {
			this.timeTV = timeTV;
		}
		public ImageView getRightAvatar() {
			return rightAvatar;
		}
		public void setRightAvatar(ImageView rightAvatar) {
			this.rightAvatar = rightAvatar;
		}
		public TextView getRightNickname() {
			return rightNickname;
		}
		public void setRightNickname(TextView rightNickname) {
			this.rightNickname = rightNickname;
		}
		public ImageView getRightVoice() {
			return rightVoice;
		}
		public void setRightVoice(ImageView rightVoice) {
			this.rightVoice = rightVoice;
		}
		public ProgressBar getRightProgress() {
			return rightProgress;
		}
		public void setRightProgress(ProgressBar rightProgress) {
			this.rightProgress = rightProgress;
		}		
	}
	


}
