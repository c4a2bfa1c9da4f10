/*
 * Backs a list of user photos held in an in-memory list that callers fill with addItem and empty
 * with clear. getView reuses or inflates a row and looks each photo up in the memory and file
 * caches by the file server address plus the item's URL. On a cache miss the same full URL goes to
 * the app's shared image loader, and an item with no URL shows the add-photo placeholder. Delete
 * buttons show only in delete mode and only for items with a URL. Tapping one sends a delete
 * request by item id, and its result goes to the callback set through setIRequestCallback.
 */
package com.quarinia.dingding.ui.userinfo.adapter;

import android.content.Context;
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
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserImgAdapter extends BaseAdapter {

	private String TAG = "JoinGroupAdapter"; // 打印Log的标识

	private Context mContext;// 上下文对象
	private LayoutInflater mInflater; // 填充器
	private ArrayList<UserImg> mUserImg;
	private boolean isShowDelete;
	private int height;
	/**
	 * Receives the result of each delete request; stays null until setIRequestCallback is called
	 * and is handed to the request as it is.
	 */
	private IRequestCallback listener;
	private ImageMemoryCache memoryCache;// 图片内存缓存
	private ImageFileCache fileCache;// 图片文件缓存

	public UserImgAdapter(Context mContext) {
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserImg = new ArrayList<UserImg>();
		memoryCache = new ImageMemoryCache(mContext);
		fileCache = new ImageFileCache();
	}

	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * A null list adds nothing, but the view is still refreshed.
	 */
	public void addItem(List<UserImg> item) {
		if (item != null) {
			mUserImg.addAll(item);
		}
		notifyDataSetChanged();
	}

	public void clear() {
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

	/**
	 * Unlike addItem and clear, this does not call notifyDataSetChanged, so the caller must
	 * refresh the view after removing.
	 */
	public void removeItem(int position) {
		mUserImg.remove(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Builds and tags the holder only for a fresh view; a recycled view reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_user_img, parent, false);
			holder = new ViewHolder();
			holder.layout_image = (LinearLayout) convertView.findViewById(R.id.layout_img_user);
			holder.layout_img_del = (LinearLayout) convertView.findViewById(R.id.layout_img_del);
			holder.image = (ImageView) convertView.findViewById(R.id.img_user);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserImg info = getItem(position);
		// Positions 8 and beyond hide both the image and delete areas; a view recycled from there
		// shows its image again for an earlier position.
		if (position >= 8) {
			holder.layout_image.setVisibility(View.GONE);
			holder.layout_img_del.setVisibility(View.GONE);
		} else {
			holder.layout_image.setVisibility(View.VISIBLE);
		}

		// A null bitmap from the caches means a miss, so the asynchronous loader fetches the same
		// URL instead.
		if (!TextUtils.isEmpty(info.getUrls())) {
			Bitmap b = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext) + info.getUrls());
			if (b != null) {
				holder.image.setImageBitmap(b);
			} else {
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext) + info.getUrls(), holder.image);
			}
		} else {
			holder.image.setImageResource(R.drawable.add_photo);
		}
		// Delete mode alone is not enough: items without a URL, such as the placeholder, never
		// show a delete button.
		if (isShowDelete) {
			if (!TextUtils.isEmpty(info.getUrls())) {
				holder.layout_img_del.setVisibility(View.VISIBLE);
			} else {
				holder.layout_img_del.setVisibility(View.GONE);
			}
		} else {
			holder.layout_img_del.setVisibility(View.GONE);
		}
		// The listener is set again on every bind so that a recycled view deletes the item it now
		// shows, not the one it was built for.
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImg(info.getId());
			}
		});

		return convertView;
	}

	/**
	 * Only sends the request; the local list is not changed here, so the callback must remove the
	 * item or reload. A JSONException while building the body is printed, and no request is sent.
	 */
	protected void deleteImg(int id) {
		try {
			TaskMethod.DEL_USER_IMG.newRequest(null, mContext, listener, new JSONObject().put("id", id)).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class ViewHolder {
		public LinearLayout layout_image;
		public LinearLayout layout_img_del;
		public ImageView image;
		public ImageView img_del;
	}

	public void setIRequestCallback(IRequestCallback listener) {
		this.listener = listener;

	}

}
