/*
 * Builds the rows of a user card screen on top of MenuGroupAdapter: getChildViewUserType asks
 * getChildType for each row's kind and inflates and binds one of seven layouts (profile, latest
 * status, joined groups, comments, keyword marks, homepage, signature). Most rows read a
 * UserCardInfo from the child IMenuItem's user data. The marks row instead shows strings passed in
 * through setters, and the comment write button uses the listener given to setOnClickListener, so
 * both must be set before the rows are bound, or the list refreshed afterwards. The photo grid,
 * group grid and comment list each use one nested adapter created in the constructor, which a bind
 * clears and refills; recycled rows keep their views in holder objects stored as view tags.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.usercard.UserCardInfo;
import com.quarinia.dingding.dao.usercard.UserCommentItemInfo;
import com.quarinia.dingding.dao.usercard.UserImg;
import com.quarinia.dingding.dao.usercard.UserSpeakInfo;
import com.quarinia.dingding.db.LocationDingDingProvider;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupDetailActivity;
import com.quarinia.dingding.ui.chatgroup.adapter.CommentsAdapter;
import com.quarinia.dingding.ui.chatgroup.adapter.JoinGroupAdapter;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroupAdapter;

import java.util.List;

public class UserCardMenuAdapter extends MenuGroupAdapter{
	private Context mContext;
	private Fragment mFragment;
	/**
	 * Holder fields point at the holder of whichever row of that kind was bound last; they are
	 * reassigned on every bind and are not tied to one row.
	 */
	private UserProfileHolder mUserProfileHolder;
	private NewMessgeHolder mNewMessgeHolder;
	private JoinGroupHolder mJoinGroupHolder;
	private CommentsHolder mCommentsHolder;
	private UserInfoMarkHolder mUserInfoMarkHolder;
	private UserInfoHomePageHolder mUserInfoHomePageHolder;
	private UserInfoSignHolder mUserInfosignHolder;
	/**
	 * One instance feeds the group grid of every type 3 row; each bind replaces its items with
	 * that row's joined groups, and the grid's click listener reads from it.
	 */
	private JoinGroupAdapter mJoinGroupAdapter;
	/**
	 * Single comment adapter shared by every type 4 row, cleared and refilled on each bind.
	 */
	private CommentsAdapter mCommentsAdapter;
	
	private View.OnClickListener commentOnClickJ;
	private AdapterView.OnItemClickListener commentOnItemClickJ;

	/**
	 * The memory and file caches are checked through Utils.getBitmap before the avatar is handed
	 * to the async image loader.
	 */
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private List<UserImg> imgs; 
	/**
	 * Backs the photo grid of the profile row; created in the constructor, so setImgs can be
	 * called as soon as the adapter exists.
	 */
	private FriendImgAdapter mFriendImgAdapter;
	/**
	 * Replaces the whole photo list and notifies the photo adapter, so the grid redraws without
	 * rebinding the profile row.
	 */
	public void setImgs(List<UserImg> imgs) {
		mFriendImgAdapter.clear();
		mFriendImgAdapter.addItem(imgs);
		mFriendImgAdapter.notifyDataSetChanged();
	}
	/**
	 * Texts for the three keyword fields of the type 5 row, read only when that row is bound, so a
	 * change after binding shows once the list redraws.
	 */
	private String mProvide;
	private String mRequest;
	private String mMiddle;
	public void setmProvide(String mProvide) {
		this.mProvide = mProvide;
	}

	public void setmRequest(String mRequest) {
		this.mRequest = mRequest;
	}

	public void setmMiddle(String mMiddle) {
		this.mMiddle = mMiddle;
	}

	private String mNewMessage;
	public String getmNewMessage() {
		return mNewMessage;
	}

	public void setmNewMessage(String mNewMessage) {
		this.mNewMessage = mNewMessage;
	}

	/**
	 * No fragment is given, so the group and comment adapters are built with a null fragment.
	 */
	public UserCardMenuAdapter(Context context) {
		this(context, null);
	}
	/**
	 * Creates all nested adapters and caches up front, so the setters and getChildViewUserType
	 * never meet a null adapter.
	 */
	public UserCardMenuAdapter(Context context, Fragment fragment) {
		super();
		mContext = context;
		mFragment = fragment;
		mJoinGroupAdapter=new JoinGroupAdapter(context, fragment);
		mCommentsAdapter=new CommentsAdapter(context, fragment);
		mFriendImgAdapter = new FriendImgAdapter(context);
		memoryCache = new ImageMemoryCache(context);
		fileCache =new ImageFileCache();
	}

	/**
	 * Recycling pools are kept per view type, so this count must exceed the largest type
	 * getChildType returns; the types bound here run from 1 to 7.
	 */
	@Override
	public int getChildTypeCount() {
		return 8;
	}

	@Override
	protected View getChildViewUserType(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Any type without a branch here returns convertView unchanged, which is null when no view
		// was recycled.
		int type = getChildType(groupPosition, childPosition);
		if (type == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_usercard_profile, parent,
								false);
				mUserProfileHolder = new UserProfileHolder();
				mUserProfileHolder.userCardBackIv = (ImageView) convertView
						.findViewById(R.id.user_card_bact_bt);
				mUserProfileHolder.userIv = (ImageView) convertView
						.findViewById(R.id.user_iv);
				mUserProfileHolder.appNameTv = (TextView) convertView
						.findViewById(R.id.app_name_tv);
				mUserProfileHolder.userCardGenderTv = (TextView) convertView
						.findViewById(R.id.user_card_gender_tv);
				mUserProfileHolder.userCardAgeTv = (TextView) convertView
						.findViewById(R.id.user_card_age_tv);
				mUserProfileHolder.userCardLocationTv = (TextView) convertView
						.findViewById(R.id.user_card_location_tv);
				mUserProfileHolder.applyingIv = (ImageView) convertView
						.findViewById(R.id.applying_iv);
				mUserProfileHolder.user_img_gv = (GridView)convertView.findViewById(R.id.user_img_gv);
				convertView.setTag(mUserProfileHolder);
			} else {
				mUserProfileHolder = (UserProfileHolder) convertView.getTag();
			}
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			UserCardInfo userCardInfo = (UserCardInfo) menuItem.getUserData();
			if (userCardInfo != null) {
				// An avatar is loaded only if its path is non-empty and Utils.isImg accepts it;
				// otherwise gender picks a placeholder: 1 gives the boy image, 2 the girl image,
				// anything else the default avatar.
				if (!TextUtils.isEmpty(userCardInfo.getUserprofile().getAvatar()) && Utils.isImg(userCardInfo.getUserprofile().getAvatar())) {
					// The avatar path is relative; it is appended to the file server base from
					// LoginUtils to form the full URL.
					String url = LoginUtils.getFileserver(mContext)
							+ userCardInfo.getUserprofile().getAvatar(); 
					// A bitmap from the memory or file cache is shown at once; only on a miss does
					// the async image loader fetch the same URL.
					Bitmap bm = Utils.getBitmap(memoryCache, fileCache,url);
					if (bm != null) {
						mUserProfileHolder.userIv.setImageBitmap(bm);
					}else {
						CustomerApp.mImageLoader.displayImage(LoginUtils
								.getFileserver(mContext)
								+ userCardInfo.getUserprofile().getAvatar(),
								mUserProfileHolder.userIv, CustomerApp.options);
					}
				} else {
					if (userCardInfo.getUserprofile().getGender()==1) {
						mUserProfileHolder.userIv.setImageResource(R.drawable.boy);
					}else if (userCardInfo.getUserprofile().getGender()==2) {
						mUserProfileHolder.userIv.setImageResource(R.drawable.girl);
					}else {
						mUserProfileHolder.userIv.setImageResource(R.drawable.default_avatar);
					}
				}
				mUserProfileHolder.appNameTv.setText(userCardInfo
						.getUserprofile().getNickname());
				int authstatus = userCardInfo.getUserprofile().getAuthstatus();
				// Auth status 2 shows the applying badge; every other value hides it, which also
				// resets a recycled row.
				if (authstatus==2) {
					mUserProfileHolder.applyingIv.setVisibility(View.VISIBLE);
				}else {
					mUserProfileHolder.applyingIv.setVisibility(View.GONE);
				}
				int gender = userCardInfo.getUserprofile().getGender();
				// Gender 1 shows 男, 2 shows 女, 3 shows 保密; any other value leaves the label empty.
				String showGender="";
				if (gender==1) {
					showGender="男";
				}else if (gender==2) {
					showGender="女";
				}else if (gender==3) {
					showGender="保密";
				}
				mUserProfileHolder.userCardGenderTv.setText(showGender);
				// The age number is followed by the 岁 suffix, so age 25 shows as 25岁.
				mUserProfileHolder.userCardAgeTv.setText(userCardInfo
						.getUserprofile().getAge() + "岁");
				String location = "";
				LocationDingDingProvider mLocationDingDingProvider = new LocationDingDingProvider(
						mContext);
				// Only region codes of at least six characters are looked up in the location
				// provider; a null or shorter code leaves the location empty.
				if (userCardInfo.getUserprofile().getRegion() != null
						&& userCardInfo.getUserprofile().getRegion().length() >= 6) {
					location = mLocationDingDingProvider.getQueryLocation(userCardInfo
							.getUserprofile().getRegion());
				}
				mUserProfileHolder.userCardLocationTv.setText(location);

			}
			// The back button closes the screen, so mContext must be a UserCardActivity here, or
			// the cast throws when the button is tapped.
			mUserProfileHolder.userCardBackIv
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							((UserCardActivity) mContext).finish();
						}
					});
			// The photo grid always gets the shared photo adapter, whose items come from setImgs
			// rather than from this row's data.
			mUserProfileHolder.user_img_gv.setAdapter(mFriendImgAdapter);
		} else if (type == 2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_newfound_new_message, parent,
								false);
				mNewMessgeHolder = new NewMessgeHolder();
				mNewMessgeHolder.newMessageTv = (TextView) convertView
						.findViewById(R.id.new_message_tv);
				mNewMessgeHolder.messageDelIv = (ImageView) convertView
						.findViewById(R.id.message_del_iv);
				convertView.setTag(mNewMessgeHolder);
			} else {
				mNewMessgeHolder = (NewMessgeHolder) convertView.getTag();
			}
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			UserCardInfo userCardInfo = (UserCardInfo) menuItem.getUserData();
			if (userCardInfo != null) {
				// With no status object the tag type stays empty, so no icon matches and the row
				// shows only the two spaces between the empty keyword and description.
				UserSpeakInfo usi = userCardInfo.getStatus();
				String msgType = "";
				if (usi!=null) {
					msgType = usi.getTagtype();
				}
				Drawable drawable = null;
				// Tag types 1 to 4 pick the provide, request, date and ask icons; any other value
				// leaves the drawable null, which removes a right-hand icon left by a recycled
				// row.
				if (msgType.equals("1")) {
					drawable = mContext.getResources().getDrawable(R.drawable.provide_icon);
				} else if (msgType.equals("2")) {
					drawable = mContext.getResources().getDrawable(R.drawable.request_icon);
				} else if (msgType.equals("3")) {
					drawable = mContext.getResources().getDrawable(R.drawable.date_icon);
				} else if (msgType.equals("4")) {
					drawable = mContext.getResources().getDrawable(R.drawable.ask_icon);
				}
				if (drawable!=null) {
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first; without this the icon would not show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
				mNewMessgeHolder.newMessageTv.setCompoundDrawables(null, null, drawable, null);
				mNewMessgeHolder.newMessageTv.setText((usi!=null? usi.getKeyword():"")+"  "+(usi!=null?usi.getDescription():""));
			}
			// The delete icon is hidden on every bind of this row, whatever the data.
			mNewMessgeHolder.messageDelIv.setVisibility(View.GONE);
		} else if (type == 3) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_join_group, parent, false);
				mJoinGroupHolder=new JoinGroupHolder();
				mJoinGroupHolder.joinGroupNumberTv=(TextView)convertView.findViewById(R.id.join_group_number_tv);
				mJoinGroupHolder.groupJoinGv=(GridView)convertView.findViewById(R.id.group_join_gv);
				convertView.setTag(mJoinGroupHolder);
			} else {
				mJoinGroupHolder = (JoinGroupHolder) convertView.getTag();
			}
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			UserCardInfo userCardInfo = (UserCardInfo) menuItem.getUserData();
			if(userCardInfo!=null){
				List<GroupInfo> listGroupInfo = userCardInfo.getJoingroups();
				// The count label shows the number of joined groups as plain text, so three groups
				// show "3".
				mJoinGroupHolder.joinGroupNumberTv.setText(listGroupInfo.size()+"");
				mJoinGroupHolder.groupJoinGv.setAdapter(mJoinGroupAdapter);
				mJoinGroupAdapter.clear();
				mJoinGroupAdapter.addItem(listGroupInfo);
				
				// The click handler reads the shared group adapter when tapped, then opens
				// ChatingGroupDetailActivity with the tapped GroupInfo and the flag "friend".
				mJoinGroupHolder.groupJoinGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GroupInfo groupInfo = mJoinGroupAdapter.getItem(position);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "friend");
						bundle.putSerializable("groupInfo", groupInfo);
						Intent intent = new Intent(mContext,
								ChatingGroupDetailActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}
		}else if (type == 4) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_comments_fragment, parent, false);
				mCommentsHolder=new CommentsHolder();
				mCommentsHolder.commentsMemberTv=(TextView)convertView.findViewById(R.id.comments_member_tv);
				mCommentsHolder.commentsWriteIv=(ImageView)convertView.findViewById(R.id.comments_write_iv);
				mCommentsHolder.commentsListView=(ListView)convertView.findViewById(R.id.comments_list_view);
				convertView.setTag(mCommentsHolder);
			} else {
				mCommentsHolder = (CommentsHolder) convertView.getTag();
			}
			// The comment list is re-attached to the shared adapter on each bind, so a recycled
			// row always shows the current comments.
			mCommentsHolder.commentsListView.setAdapter(mCommentsAdapter);
			
			// Uses the listener last passed to setOnClickListener; if none has been set, this
			// passes null and the write icon has no click handler.
			mCommentsHolder.commentsWriteIv.setOnClickListener(commentOnClickJ);
			
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			UserCardInfo userCardInfo = (UserCardInfo) menuItem.getUserData();
			if(userCardInfo!=null){
				List<UserCommentItemInfo> listCommentItemInfo = userCardInfo.getComments();
				mCommentsAdapter.clear();
				mCommentsAdapter.addItem(listCommentItemInfo);
				// The comment count is formatted into the comments_number string resource as text.
				mCommentsHolder.commentsMemberTv.setText(String.format(mContext.getString(R.string.comments_number), listCommentItemInfo.size()+""));
			}
		}else if(type==5){
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_user_info_mark, parent, false);
				mUserInfoMarkHolder=new UserInfoMarkHolder();
				mUserInfoMarkHolder.markProvieTv=(TextView)convertView.findViewById(R.id.keyword_provide_tv);
				mUserInfoMarkHolder.markRequestTv=(TextView)convertView.findViewById(R.id.keyword_request_tv);
				mUserInfoMarkHolder.markMiddleTv=(TextView)convertView.findViewById(R.id.keyword_middle_tv);
				convertView.setTag(mUserInfoMarkHolder);
			} else {
				mUserInfoMarkHolder = (UserInfoMarkHolder) convertView.getTag();
			}
			// The values come from the setters, not from the row's data, so rows show whatever was
			// set at bind time.
			mUserInfoMarkHolder.markProvieTv.setText(mProvide);
			mUserInfoMarkHolder.markMiddleTv.setText(mMiddle);
			mUserInfoMarkHolder.markRequestTv.setText(mRequest);
		}else if(type==6){
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_user_info_homepage2, parent, false);
				mUserInfoHomePageHolder=new UserInfoHomePageHolder();
				mUserInfoHomePageHolder.homepageTitleTv=(TextView)convertView.findViewById(R.id.homepage_title_tv);
				mUserInfoHomePageHolder.homepageInfoTv=(TextView)convertView.findViewById(R.id.homepage_info);
				convertView.setTag(mUserInfoHomePageHolder);
			} else {
				mUserInfoHomePageHolder = (UserInfoHomePageHolder) convertView.getTag();
			}
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			UserCardInfo userCardInfo = (UserCardInfo) menuItem.getUserData();
			if(userCardInfo!=null){
				// Only the homepage text is filled in; the title view keeps whatever its layout
				// gives it.
				mUserInfoHomePageHolder.homepageInfoTv.setText(userCardInfo.getUserprofile().getHomepage());
			}
		}else if(type==7){
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.layout_user_sign, parent, false);
				mUserInfosignHolder=new UserInfoSignHolder();
				mUserInfosignHolder.signTitleTv=(TextView)convertView.findViewById(R.id.sign_title_tv);
				mUserInfosignHolder.signInfoTv=(TextView)convertView.findViewById(R.id.sign_info);
				convertView.setTag(mUserInfosignHolder);
			} else {
				mUserInfosignHolder = (UserInfoSignHolder) convertView.getTag();
			}
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			UserCardInfo userCardInfo = (UserCardInfo) menuItem.getUserData();
			if(userCardInfo!=null){
				// Only the signature text is filled in; the title view is left as inflated.
				mUserInfosignHolder.signInfoTv.setText(userCardInfo.getUserprofile().getSignature());
			}
		}
		return convertView;
	}

	/*************************************************************************
	 * 个人信息主页
	 ***************************************************************************/

	private static class UserProfileHolder {
		ImageView userCardBackIv, userIv, applyingIv;
		TextView appNameTv, userCardGenderTv, userCardAgeTv,
				userCardLocationTv;
		GridView user_img_gv;
	}
	/*************************************************************************
	 * 新的发现消息
	 ***************************************************************************/
	private static class NewMessgeHolder{
			TextView newMessageTv;
			ImageView messageDelIv;
	}
	
	private static class JoinGroupHolder{
		TextView joinGroupNumberTv;
		GridView groupJoinGv;
	}
	
	private static class CommentsHolder{
		TextView commentsMemberTv;
		ImageView commentsWriteIv;
		ListView commentsListView;
	}
	
	private static class UserInfoMarkHolder{
		TextView markMiddleTv;
		TextView markProvieTv;
		TextView markRequestTv;
		TextView markTitleTv;
	}
	
	private static class UserInfoHomePageHolder{
			TextView homepageTitleTv;
			TextView homepageInfoTv;
	}
	
	private static class UserInfoSignHolder{
		TextView signTitleTv;
		TextView signInfoTv; 
	}
	/**
	 * Stores the click listener for the comments row's write icon; it is applied on the next bind
	 * of that row, so setting it after display needs a list refresh.
	 */
	public void setOnClickListener(View.OnClickListener onClick){
		commentOnClickJ=onClick;
	}
}
