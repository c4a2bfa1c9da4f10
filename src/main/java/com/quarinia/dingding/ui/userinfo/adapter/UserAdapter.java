/*
 * Binds the child rows of a grouped menu list for a user profile screen, choosing one of three
 * layouts per row from the child type. Type 2 shows three keyword lines with an arrow when editing
 * is on. Type 3 shows up to four photos from the user's image list. Every other type shows a title
 * with an avatar. The setters store state read on the next bind, so callers set the images, texts,
 * editable flag and gender before the list draws or redraws. Each layout caches its views in a
 * holder stored as the row's tag, so a reused row skips the view lookups.
 */
package com.quarinia.dingding.ui.userinfo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.usercard.UserImgs;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroupAdapter;

public class UserAdapter extends MenuGroupAdapter {
	private Context mContext;
	private UserIconHolder mUserIconHolder;
	private UserPhotoHolder mUserPhotoHolder;
	private UserInfoMarkHolder mUserInfoMarkHolder;
	/**
	 * Starts as an empty object rather than null, so the photo row can call getList before
	 * setUserImgs has been called.
	 */
	private UserImgs userImgs = new UserImgs();
	/**
	 * Both caches are handed to Utils.getBitmap, which is tried first for every photo before
	 * falling back to the shared image loader.
	 */
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private Drawable mArrowDrawable;
	private boolean mIsEditable;
	// 0: male avatar, 1: female avatar, 2: default avatar
	private int mGenderResourceType;
	private String mProvide; // 擅长职务
	private String mRequest; // 职务要求
	private String mMiddle; // 专业名称
	

	
	public UserAdapter(Context context) {
		mContext = context;
		// The bounds are set once here because setCompoundDrawables draws nothing for a drawable
		// whose bounds are empty; the mark row reuses this one instance.
		mArrowDrawable = mContext.getResources().getDrawable(R.drawable.thin_arrow);
		mArrowDrawable.setBounds(0, 0, mArrowDrawable.getMinimumWidth(), mArrowDrawable.getMinimumHeight());
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}
	
	/**
	 * Replaces the whole image holder; the photo row reads its list again on every bind.
	 */
	public void setUserImgs(UserImgs userImgs) {
		this.userImgs = userImgs;
	}

	public void setmIsEditable(boolean mIsEditable) {
		this.mIsEditable = mIsEditable;
	}

	public void setmProvide(String mProvide) {
		this.mProvide = mProvide;
	}

	public void setmRequest(String mRequest) {
		this.mRequest = mRequest;
	}

	public void setmMiddle(String mMiddle) {
		this.mMiddle = mMiddle;
	}
	
	public String getmProvide() {
		return mProvide;
	}

	public String getmRequest() {
		return mRequest;
	}

	public String getmMiddle() {
		return mMiddle;
	}

	public void setmGenderResourceType(int mGenderResourceType) {
		this.mGenderResourceType = mGenderResourceType;
	}

	/**
	 * The list keeps a separate pool of recycled rows for each type, so a convertView given for a
	 * type always comes from that same layout. The cast of its tag to the matching holder depends
	 * on this.
	 */
	@Override
	public int getChildTypeCount() {
		return 4; // four different child view types
	}

	@Override
	protected View getChildViewUserType(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The type comes from the base adapter; 2 and 3 pick their own layouts and every other
		// value falls through to the avatar layout.
		int type = getChildType(groupPosition, childPosition);
		// 可快速添加参数信息的部分
		if(type == 2){
			// A null convertView means no row can be reused: inflate the layout, look up its views
			// once, and keep them in a holder tag for later binds.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_info_mark, parent, false);
				mUserInfoMarkHolder = new UserInfoMarkHolder();
				mUserInfoMarkHolder.markTitleTv = (TextView) convertView.findViewById(R.id.mark_title_tv);
				mUserInfoMarkHolder.markProvieTv = (TextView) convertView.findViewById(R.id.keyword_provide_tv);
				mUserInfoMarkHolder.markRequestTv = (TextView) convertView.findViewById(R.id.keyword_request_tv);
				mUserInfoMarkHolder.markMiddleTv = (TextView) convertView.findViewById(R.id.keyword_middle_tv);
				convertView.setTag(mUserInfoMarkHolder);
			} else {
				mUserInfoMarkHolder = (UserInfoMarkHolder) convertView.getTag();
			}
			// The arrow is set or cleared on every bind, because a reused row may still carry the
			// other state from its last use.
			if (mIsEditable) {
				mUserInfoMarkHolder.markTitleTv.setCompoundDrawables(null, null, mArrowDrawable, null);
			} else {
				mUserInfoMarkHolder.markTitleTv.setCompoundDrawables(null, null, null, null);
			}
			// The three texts may be null if their setters were never called, which leaves the
			// lines blank.
			mUserInfoMarkHolder.markProvieTv.setText(mProvide);
			mUserInfoMarkHolder.markMiddleTv.setText(mMiddle);
			mUserInfoMarkHolder.markRequestTv.setText(mRequest);
		} else if(type == 3){
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_info_photo, parent, false);
				mUserPhotoHolder = new UserPhotoHolder();
				mUserPhotoHolder.photoTitleTv = (TextView) convertView.findViewById(R.id.photo_title_tv);
				mUserPhotoHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
				mUserPhotoHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
				mUserPhotoHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
				mUserPhotoHolder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
				convertView.setTag(mUserPhotoHolder);
			} else {
				mUserPhotoHolder = (UserPhotoHolder) convertView.getTag();
			}
			
			// A null or empty list takes the else branch and hides all four image views, leaving
			// only the title.
			if(userImgs.getList() != null && userImgs.getList().size() > 0){
				// The size picks how many slots to fill. For example, with 2 images, iv1 and iv2
				// are loaded and shown while iv3 and iv4 are gone. With 6 images, the default case
				// shows only the first four.
				switch (userImgs.getList().size()) {
				case 1: 
						// Each full URL is the file server root plus the image's relative path. A
						// bitmap found by Utils.getBitmap is set at once; a null result hands the
						// same URL to the shared image loader instead.
						Bitmap b1 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
		        				+ userImgs.getList().get(0).getUrls());
		        		if (b1!= null) {
		        			mUserPhotoHolder.iv1.setImageBitmap(b1);
		        		} else {
		        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
		        					+ userImgs.getList().get(0).getUrls(), mUserPhotoHolder.iv1);
		        		}
						// Visibility is reset for all four slots because a reused row may have
						// shown more photos before.
						mUserPhotoHolder.iv1.setVisibility(View.VISIBLE);
						mUserPhotoHolder.iv2.setVisibility(View.GONE);
						mUserPhotoHolder.iv3.setVisibility(View.GONE);
						mUserPhotoHolder.iv4.setVisibility(View.GONE);
						break;
				case 2: 
						Bitmap b11 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
		        				+ userImgs.getList().get(0).getUrls());
		        		Bitmap b12 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
		        				+ userImgs.getList().get(1).getUrls());
		        		if (b11!= null) {
		        			mUserPhotoHolder.iv1.setImageBitmap(b11);
		        		} else {
		        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
		        					+ userImgs.getList().get(0).getUrls(), mUserPhotoHolder.iv1);
		        		}
		        		if (b12!= null) {
		        			mUserPhotoHolder.iv2.setImageBitmap(b12);
		        		} else {
		        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
		        					+ userImgs.getList().get(1).getUrls(), mUserPhotoHolder.iv2);
		        		}
						mUserPhotoHolder.iv1.setVisibility(View.VISIBLE);
						mUserPhotoHolder.iv2.setVisibility(View.VISIBLE);
						mUserPhotoHolder.iv3.setVisibility(View.GONE);
						mUserPhotoHolder.iv4.setVisibility(View.GONE);
						break;
				case 3: 
						Bitmap b21 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
		        				+ userImgs.getList().get(0).getUrls());
		        		Bitmap b22 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
		        				+ userImgs.getList().get(1).getUrls());
		        		Bitmap b23 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
		        				+ userImgs.getList().get(2).getUrls());
		        		if (b21!= null) {
		        			mUserPhotoHolder.iv1.setImageBitmap(b21);
		        		} else {
		        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
		        					+ userImgs.getList().get(0).getUrls(), mUserPhotoHolder.iv1);
		        		}
		        		if (b22!= null) {
		        			mUserPhotoHolder.iv2.setImageBitmap(b22);
		        		} else {
		        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
		        					+ userImgs.getList().get(1).getUrls(), mUserPhotoHolder.iv2);
		        		}
		        		if (b23!= null) {
		        			mUserPhotoHolder.iv3.setImageBitmap(b23);
		        		} else {
		        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
		        					+ userImgs.getList().get(2).getUrls(), mUserPhotoHolder.iv3);
		        		}
						mUserPhotoHolder.iv1.setVisibility(View.VISIBLE);
						mUserPhotoHolder.iv2.setVisibility(View.VISIBLE);
						mUserPhotoHolder.iv3.setVisibility(View.VISIBLE);
						mUserPhotoHolder.iv4.setVisibility(View.GONE);
						break;
				// Reached only for sizes of four or more, since sizes 0 to 3 are handled above or
				// by the empty check; indexes 0 to 3 are therefore always present.
				default:
					Bitmap b31 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
	        				+ userImgs.getList().get(0).getUrls());
	        		Bitmap b32 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
	        				+ userImgs.getList().get(1).getUrls());
	        		Bitmap b33 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
	        				+ userImgs.getList().get(2).getUrls());
	        		Bitmap b34 = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)
	        				+ userImgs.getList().get(3).getUrls());
	        		if (b31!= null) {
	        			mUserPhotoHolder.iv1.setImageBitmap(b31);
	        		} else {
	        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
	        					+ userImgs.getList().get(0).getUrls(), mUserPhotoHolder.iv1);
	        		}
	        		if (b32!= null) {
	        			mUserPhotoHolder.iv2.setImageBitmap(b32);
	        		} else {
	        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
	        					+ userImgs.getList().get(1).getUrls(), mUserPhotoHolder.iv2);
	        		}
	        		if (b33!= null) {
	        			mUserPhotoHolder.iv3.setImageBitmap(b33);
	        		} else {
	        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
	        					+ userImgs.getList().get(2).getUrls(), mUserPhotoHolder.iv3);
	        		}
	        		if (b34!= null) {
	        			mUserPhotoHolder.iv4.setImageBitmap(b34);
	        		} else {
	        			CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)
	        					+ userImgs.getList().get(3).getUrls(), mUserPhotoHolder.iv4);
	        		}
					mUserPhotoHolder.iv1.setVisibility(View.VISIBLE);
					mUserPhotoHolder.iv2.setVisibility(View.VISIBLE);
					mUserPhotoHolder.iv3.setVisibility(View.VISIBLE);
					mUserPhotoHolder.iv4.setVisibility(View.VISIBLE);
					break;
				}
			}else{
				// Hiding all slots also clears photos left over from a reused row.
				mUserPhotoHolder.iv1.setVisibility(View.GONE);
				mUserPhotoHolder.iv2.setVisibility(View.GONE);
				mUserPhotoHolder.iv3.setVisibility(View.GONE);
				mUserPhotoHolder.iv4.setVisibility(View.GONE);
			}
		}else{
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_icon, parent, false);
				mUserIconHolder = new UserIconHolder();
				mUserIconHolder.userImageView = (ImageView) convertView.findViewById(R.id.img_user);
				mUserIconHolder.txtName = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(mUserIconHolder);
			} else {
				mUserIconHolder = (UserIconHolder) convertView.getTag();
			}
			// The child's user data is cast to String. A non-String value throws
			// ClassCastException, while null passes and takes the fallback branch.
			IMenuItem menuItem = getChild(groupPosition, childPosition);
			String userInfo = (String) menuItem.getUserData();
	
			mUserIconHolder.txtName.setText(menuItem.getTitle());
			// Only a non-empty string that Utils.isImg accepts is loaded from the file server.
			// Anything else gets a local avatar picked by mGenderResourceType.
			if (!TextUtils.isEmpty(userInfo) && Utils.isImg(userInfo)) {
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext) + userInfo, mUserIconHolder.userImageView);
			} else {
				// Values other than 0, 1 and 2 set no image, so the view keeps whatever it already
				// showed.
				if (mGenderResourceType == 0) {
					mUserIconHolder.userImageView.setImageResource(R.drawable.boy);
				} else if (mGenderResourceType == 1) {
					mUserIconHolder.userImageView.setImageResource(R.drawable.girl);
				} else if (mGenderResourceType == 2) {
					mUserIconHolder.userImageView.setImageResource(R.drawable.default_avatar);
				}
			}
		}
		// The same view is returned whether it was inflated or reused, now bound to this child.
		return convertView;
	}


	/**
	 * Holds the avatar row's views, stored as the row's tag.
	 */
	private static class UserIconHolder {
		ImageView userImageView;
		TextView txtName;
	}
	
	/**
	 * Holds the photo row's views; the four slots fill in order, with iv1 first.
	 */
	private static class UserPhotoHolder{
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		TextView photoTitleTv;
	}
	
	/**
	 * Holds the keyword row's views; the title view carries the edit arrow.
	 */
	private static class UserInfoMarkHolder{
		TextView markProvieTv;
		TextView markMiddleTv;
		TextView markRequestTv;
		TextView markTitleTv;
	}
}
