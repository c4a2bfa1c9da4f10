/*
 * Supplies thumbnails of a user's photos to a list or grid; each row loads its image from a file
 * server path and opens a full viewer on tap. The adapter owns a list that addItem grows and clear
 * empties, and both redraw the view. getView first looks for the bitmap in the memory and file
 * caches through Utils.getBitmap. Only on a miss does it fall back to the app's shared image
 * loader.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.usercard.UserImg;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendImgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Created empty in the constructor, so getCount is 0 until addItem runs; getAll returns this
	 * same list, not a copy.
	 */
	private ArrayList<UserImg> mUserImg;
	private Context mContext;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;

	public FriendImgAdapter(Context context) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserImg = new ArrayList<UserImg>();
		memoryCache = new ImageMemoryCache(mContext);
		fileCache = new ImageFileCache();
	}

	/**
	 * 添加数据
	 */
	public void addItem(List<UserImg> item) {
		// A null argument still triggers a redraw, with the list unchanged.
		if (null != item)
			mUserImg.addAll(item);
		notifyDataSetChanged();
	}

	public void clear(){
		mUserImg.clear();
		notifyDataSetChanged();
	}
	
	public ArrayList<UserImg> getAll() {
		return mUserImg;
	}

	@Override
	public int getCount() {
		return mUserImg != null ? mUserImg.size() : 0;
	}

	@Override
	public UserImg getItem(int position) {
		return mUserImg.get(position);
	}
	public void removeItem(int position){
		// Unlike addItem and clear, this does not notify the view; the caller has to call
		// notifyDataSetChanged.
		mUserImg.remove(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_friend_img, parent,
					false);
			holder = new ViewHolder();
			holder.layout_image = (LinearLayout) convertView
					.findViewById(R.id.layout_img_user);
			holder.image = (ImageView) convertView.findViewById(R.id.img_user);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserImg info = getItem(position);
		// only the first 8 images are shown
		if (position >= 8) {
			holder.layout_image.setVisibility(View.GONE);
		} else {
			// Reset to visible in this branch because a recycled row may come from a hidden
			// position 8 or later.
			holder.layout_image.setVisibility(View.VISIBLE);
		}

		// The server address from LoginUtils is put in front of the relative path, so the cache
		// key and the loaded address are the same string.
		if (!TextUtils.isEmpty(info.getUrls())) {
			Bitmap b = Utils.getBitmap(memoryCache, fileCache,
					LoginUtils.getFileserver(mContext) + info.getUrls());
			if (b != null) {
				holder.image.setImageBitmap(b);
			} else {
				CustomerApp.mImageLoader
						.displayImage(
								LoginUtils.getFileserver(mContext)
										+ info.getUrls(), holder.image);

			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer receives getUrl(), a separate field from the getUrls() path used for
				// the thumbnail, under the extra key "imgurl".
				showImg(info.getUrl());

			}
		});

		return convertView;
	}

	protected void showImg(String url) {
		Intent intent = new Intent(mContext, PhotoViewer.class);
		intent.putExtra("imgurl", url);
		mContext.startActivity(intent);

	}

	public class ViewHolder {
		public LinearLayout layout_image;
		public ImageView image;
	}
}
