/*
 * Fills each row of a nearby-users list from a NearByUsersInfo: distance in kilometres, nickname
 * with a badge for authstatus 2, and keyword tinted by tag type. The avatar comes from the memory
 * and file caches, then the network image loader, or else a gender default. Tapping the avatar
 * opens UserCardActivity for that user; tapping elsewhere on the row opens ChatingActivity
 * addressed to the user's chat id.
 */
package com.quarinia.dingding.ui.newfound.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.ddlib.view.RoundImageView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.nearby.NearByUsersInfo;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.im.UserCardActivity;
import com.quarinia.dingding.ui.im.adapter.XsCustomerBaseAdapter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

public class NearUserListAdapter extends XsCustomerBaseAdapter<NearByUsersInfo>{

	private LayoutInflater inflater;
	/**
	 * Bitmap caches created per adapter and passed to Utils.getBitmap before the network loader is
	 * tried.
	 */
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	
	
	public NearUserListAdapter(Activity context) {
		super(context);
		inflater = LayoutInflater.from(context);
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
	}

	/**
	 * Keeps a row's views in its tag, so a recycled row skips findViewById.
	 */
	static class CellHolder {
		RoundImageView avatarImageView;
		ImageView tagtype_iv;
		TextView desView,titleView,distance;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearByUsersInfo bean  = mList.get(position);
		CellHolder cell=null;
		if (convertView==null) {
			cell=new CellHolder();
			convertView = inflater.inflate(R.layout.layout_nearby_user_item,  null);
			
			cell.avatarImageView=(RoundImageView) convertView.findViewById(R.id.avatarImageView);
			cell.distance=(TextView) convertView.findViewById(R.id.distance);
			cell.titleView=(TextView) convertView.findViewById(R.id.title);
			cell.tagtype_iv=(ImageView) convertView.findViewById(R.id.tagtype_iv);
			cell.desView=(TextView) convertView.findViewById(R.id.des);
			
			convertView.setTag(cell);
		}else{
			cell=(CellHolder)convertView.getTag();
		}
		// Distance is read as meters and shown with two decimals after a leading space: 1534 gives
		// " 1.53km". String.format uses the default locale, so the decimal sign follows it.
		cell.distance.setText(" "+String.format("%.2f", bean.getDistance()/1000f)+"km");
		// Any authstatus other than 2 clears the compound drawables, so a recycled row drops the
		// badge of its previous user.
		if(bean.getAuthstatus()!=2){
			cell.titleView.setCompoundDrawables(null, null, null, null);
		}else{
			Drawable left=mContext.getResources().getDrawable(R.drawable.user_brank);
			cell.titleView.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);	
		}
		
		cell.titleView.setText(bean.getNickname());
		cell.desView.setText(bean.getKeyword());
		// Tag type is compared as text. Values "1" to "4" each set an icon and a keyword
		// background; anything else clears the icon.
		String tagType = bean.getTagtype()+"";
		
		if(tagType.equals("1")){//供应
			cell.tagtype_iv.setImageResource(R.drawable.provide_icon);
			cell.desView.setBackgroundColor(0xff7FD0FF);
		}else if(tagType.equals("2")){//求购
			cell.tagtype_iv.setImageResource(R.drawable.request_icon);
			cell.desView.setBackgroundColor(0xffFF7FA3);
		}else if(tagType.equals("3")){//约会
			cell.tagtype_iv.setImageResource(R.drawable.date_icon);
			cell.desView.setBackgroundColor(0xffFFA066);
		}else if(tagType.equals("4")){//问答
			cell.tagtype_iv.setImageResource(R.drawable.ask_icon);
			cell.desView.setBackgroundColor(0xff82E6A5);
		}else{
			cell.tagtype_iv.setImageDrawable(null);
		}
		// The default is set first so a recycled row does not keep the previous user's avatar. A
		// nonempty image path is then looked up in the caches by full URL and, on a miss, handed
		// to the image loader.
		cell.avatarImageView.setImageResource(R.drawable.default_avatar);
		if(!TextUtils.isEmpty(bean.getAvatar())&&Utils.isImg(bean.getAvatar())){
			Bitmap bm=	Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext)+bean.getAvatar());
			if(bm!=null){
				cell.avatarImageView.setImageBitmap(bm);
			}else{
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(mContext)+bean.getAvatar(), cell.avatarImageView, CustomerApp.options);
			}
		}else{
			// Without a usable avatar path, gender 1 shows boy, 2 shows girl, and anything else
			// shows the default.
			if(bean.getGender()==1){//男
				cell.avatarImageView.setImageResource(R.drawable.boy);
			}else if(bean.getGender()==2){//女
				cell.avatarImageView.setImageResource(R.drawable.girl);
			}else{
				cell.avatarImageView.setImageResource(R.drawable.default_avatar);
			}
		}
		// Listeners are set again on every bind and capture this position's bean, so taps act on
		// the row's current user.
		cell.avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserCardActivity.class);
				intent.putExtra("user_id", bean.getUserid());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ChatingActivity.class);
				intent.putExtra("nickName",bean.getNickname());
				// The chat address is the user id, "@" and the XMPP service id; user id 42 with
				// service id s gives "42@s".
				intent.putExtra("to",bean.getUserid()+"@"+LoginUtils.getXmppserversid(mContext));
				CustomerApp.getInstance().getTop().startActivity(intent);
			}
		});
		return convertView;
	}
	class MyClickListener implements View.OnClickListener{
		private NearByUsersInfo bean;

		public MyClickListener(NearByUsersInfo bean) {
			this.bean=bean;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			default:
				break;
			}
			
		}
		
	} 
}
