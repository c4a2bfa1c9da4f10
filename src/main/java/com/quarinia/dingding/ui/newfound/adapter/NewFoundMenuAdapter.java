/*
 * Builds the rows of an expandable menu, choosing a layout from the child type: user profile,
 * latest message, customer service contacts, a panel of buttons, and a help-key switch. Each
 * branch inflates its layout only when no view is recycled, keeps the looked-up views in a holder
 * stored as the view's tag, then refills them on every bind from values read through LoginUtils
 * and Config. Most click listeners hand off to the hosting fragment cast to NewFoundFragment, and
 * the night-mode button casts the context to NewFoundActivity. The holder fields are shared and
 * replaced on each bind, so a listener that reads one at click time sees the row of that type
 * bound most recently.
 */
package com.quarinia.dingding.ui.newfound.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.ddlib.view.RoundImageView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.ui.newfound.fragment.HelpKeyFragment;
import com.quarinia.dingding.ui.newfound.fragment.HelpKeySecondFragment;
import com.quarinia.dingding.ui.newfound.fragment.NewFoundFragment;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.menu.MenuGroupAdapter;

public class NewFoundMenuAdapter extends MenuGroupAdapter {

	private Context mContext;
	/**
	 * Stays null when the one-argument constructor is used, yet the listeners and
	 * showHelpKeyFragment cast and dereference it, so menus that show those rows need the
	 * two-argument constructor.
	 */
	private Fragment mFragment;
	/**
	 * Holder of the most recently bound row of its type, reassigned on every bind rather than kept
	 * per row.
	 */
	private UserProfileHolder mUserProfileHolder;
	private NewMessgeHolder mNewMessgeHolder;
	private ClientServiceHolder mClientServiceHolder;
	private DashBoardHolder mDashBoardHolder;
	private KeyHolder mKeyHolder;

	public NewFoundMenuAdapter(Context context) {
		mContext = context;
	}

	public NewFoundMenuAdapter(Context context, Fragment fragment) {
		mContext = context;
		mFragment = fragment;
	}

	@Override
	public int getChildTypeCount() {

		// Must be greater than every value getChildType returns. The branches below handle types
		// 1, 2, 4, 5 and 6; any other type returns convertView exactly as passed in.
		return 7;
	}

	// child类型
	@Override
	protected View getChildViewUserType(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		super.getGroupView(groupPosition, isLastChild, convertView, parent);
		// The list recycles a convertView only into a row of the same type, so each branch can
		// cast the tag to its own holder.
		int type = getChildType(groupPosition, childPosition);

		if (type == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_newfound_user_profile, parent, false);

				mUserProfileHolder = new UserProfileHolder();
				mUserProfileHolder.userIv = (RoundImageView) convertView
						.findViewById(R.id.user_iv);
				mUserProfileHolder.appNameTv = (TextView) convertView
						.findViewById(R.id.app_name_tv);
				mUserProfileHolder.brankTv = (TextView) convertView
						.findViewById(R.id.brank_tv);
				mUserProfileHolder.applyingIv = (ImageView) convertView
						.findViewById(R.id.applying_iv);
				convertView.setTag(mUserProfileHolder);

			} else {
				mUserProfileHolder = (UserProfileHolder) convertView.getTag();
			}
			// The applied image is chosen on every bind, so a recycled row shows the status too.
			if(LoginUtils.getAuthstatus(mContext) == 2){
				mUserProfileHolder.applyingIv
					.setImageResource(R.drawable.newfound_have_applied);
			} else {
				mUserProfileHolder.applyingIv.setImageResource(R.drawable.other_apply);
			}
			// An empty nickname or level leaves the text the view already holds, either the layout
			// default or the value from an earlier bind.
			String user_name = LoginUtils.getNickName(mContext);
			if (!TextUtils.isEmpty(user_name)) {
				mUserProfileHolder.appNameTv.setText(user_name);
			}
			String brank = LoginUtils.getLevel(mContext);
			if (!TextUtils.isEmpty(brank)) {
				// The level gets a suffix, so a stored "3" is shown as "3级".
				mUserProfileHolder.brankTv.setText(brank + "级");
			}

			String avatar = LoginUtils.getUserImageUrl(mContext);
			// A remote avatar is used only when the path is non-empty and Utils.isImg accepts it.
			// The full URL is the file-server prefix joined directly to the stored path.
			if (!TextUtils.isEmpty(avatar) && Utils.isImg(avatar)) {
				String url = LoginUtils.getFileserver(mContext) + avatar;
				CustomerApp.mImageLoader
						.displayImage(url, mUserProfileHolder.userIv);
			} else if (LoginUtils.getGender(mContext).equals("1")) {
				mUserProfileHolder.userIv.setImageResource(R.drawable.boy);
			} else if (LoginUtils.getGender(mContext).equals("2")) {
				mUserProfileHolder.userIv.setImageResource(R.drawable.girl);
			} else {
				mUserProfileHolder.userIv.setImageResource(R.drawable.default_avatar);
			}

			// The listener is set again on every bind. It opens the apply screen only while the
			// auth status is not 2, and it passes the office type as a string.
			mUserProfileHolder.applyingIv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(LoginUtils.getAuthstatus(mContext) != 2){
								((NewFoundFragment) mFragment).showApplyFragment(LoginUtils
										.getOfficeType(mContext)+"");
							}
							
						}
					});

			// A tap anywhere else on the row opens the user info screen with false.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((NewFoundFragment) mFragment).showUserInfoFragment(false);
				}
			});
		} else if (type == 2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_newfound_new_message, parent, false);

				mNewMessgeHolder = new NewMessgeHolder();
				mNewMessgeHolder.newMessageTv = (TextView) convertView
						.findViewById(R.id.new_message_tv);
				mNewMessgeHolder.messageDelIv = (ImageView) convertView
						.findViewById(R.id.message_del_iv);
				convertView.setTag(mNewMessgeHolder);

			} else {
				mNewMessgeHolder = (NewMessgeHolder) convertView.getTag();
			}

			Drawable newType_drawable = null;
			// Status codes "1" to "4" each choose an icon, and any other value shows none. After a
			// delete the stored type is "", so no icon is shown; the value must not be null.
			String statusType = LoginUtils.getNewStatusType(mContext);
			if (statusType.equals("1")) {
				newType_drawable = mContext.getResources().getDrawable(
						R.drawable.provide_icon);
			} else if (statusType.equals("2")) {
				newType_drawable = mContext.getResources().getDrawable(
						R.drawable.request_icon);
			} else if (statusType.equals("3")) {
				newType_drawable = mContext.getResources().getDrawable(
						R.drawable.date_icon);
			} else if (statusType.equals("4")) {
				newType_drawable = mContext.getResources().getDrawable(
						R.drawable.ask_icon);
			} else {
				newType_drawable = null;
			}
			if (newType_drawable != null) {
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; without this the icon would not show.
				newType_drawable.setBounds(0, 0,
						newType_drawable.getMinimumWidth(),
						newType_drawable.getMinimumHeight());
			}
			String message = LoginUtils.getNewStatusContent(mContext);

			mNewMessgeHolder.newMessageTv.setCompoundDrawablePadding(4);
			mNewMessgeHolder.newMessageTv.setCompoundDrawables(newType_drawable,
					null, null, null);
			mNewMessgeHolder.newMessageTv.setText(message);
			// Clears both the visible text and the stored content and type, so later binds also
			// show an empty message. It acts through the shared holder field, which is the message
			// row bound most recently.
			mNewMessgeHolder.messageDelIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mNewMessgeHolder.newMessageTv.setText("");
					mNewMessgeHolder.newMessageTv.setCompoundDrawables(null, null, null, null);
					LoginUtils.setNewStatusContent(mContext, "");
					LoginUtils.setNewStatusType(mContext, "");

				}
			});
		} else if (type == 4) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_newfound_client_service, parent, false);

				mClientServiceHolder = new ClientServiceHolder();
				mClientServiceHolder.service1PhoneTv = (TextView) convertView
						.findViewById(R.id.service1_phone_tv);
				mClientServiceHolder.service2PhoneTv = (TextView) convertView
						.findViewById(R.id.service2_phone_tv);
				mClientServiceHolder.service1EmailTv = (TextView) convertView
						.findViewById(R.id.service_email_tv);
				convertView.setTag(mClientServiceHolder);

			} else {
				mClientServiceHolder = (ClientServiceHolder) convertView
						.getTag();
			}
			String s = String.format(mContext.getString(R.string.newfound_client_service_phone1), mContext.getString(R.string.kefu_phone));
			// Colouring starts just after the full-width colon. For "A：B", indexOf gives 1, so the
			// span covers [2, 3) and only "B" turns blue. With no colon, indexOf gives -1, bstart
			// becomes 0, and the whole string is coloured.
			int bstart = s.indexOf("：")+1;
			int bend = s.length();
			SpannableStringBuilder ssb=new SpannableStringBuilder(s);
	        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置冒号后电话号码的文字颜色  
	        
			mClientServiceHolder.service1PhoneTv
					.setText(ssb);
			mClientServiceHolder.service1PhoneTv
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext
					// is not an Activity.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContext.getString(R.string.kefu_phone)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
			// The second contact line and the email line are only formatted text, with no click
			// handling.
			mClientServiceHolder.service2PhoneTv
					.setText(String
							.format(mContext
									.getString(R.string.newfound_client_service_phone2),
									mContext.getString(R.string.kefu_weixin)));
			mClientServiceHolder.service1EmailTv
					.setText(String
							.format(mContext
									.getString(R.string.newfound_client_service_email),
									mContext.getString(R.string.kefu_email)));
		} else if (type == 5) {
			if (convertView == null) {
				mDashBoardHolder = new DashBoardHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_newfound_other, parent, false);
				mDashBoardHolder.newfoundPayBt = (Button) convertView
						.findViewById(R.id.newfound_pay_bt);
				mDashBoardHolder.newfoundNigthKindBt = (Button) convertView
						.findViewById(R.id.newfound_nigth_kind_bt);
				mDashBoardHolder.newfoundNearbyPeopleBt = (Button) convertView
						.findViewById(R.id.newfound_nearby_people_bt);
				mDashBoardHolder.newfoundResetPasswordBt = (Button) convertView
						.findViewById(R.id.newfound_reset_password_bt);
				mDashBoardHolder.newfoundHelpkeyBt = (Button) convertView
						.findViewById(R.id.newfound_helpkey_bt);

				convertView.setTag(mDashBoardHolder);

			} else {
				mDashBoardHolder = (DashBoardHolder) convertView.getTag();
			}
			// Each button is rebound on every bind and hands off to a NewFoundFragment method that
			// opens the matching screen.
			mDashBoardHolder.newfoundPayBt
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((NewFoundFragment) mFragment).showPayFragment();
						}
					});
			mDashBoardHolder.newfoundNigthKindBt
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips the stored theme flag, then has the activity replace its
							// fragment so the new theme is applied. mContext must be a
							// NewFoundActivity.
							LoginUtils
									.setThemeFlag(
											mContext,
											!LoginUtils
													.getThemeFlag(mContext));
							((NewFoundActivity) mContext).replaceFragment();
						}
					});
			mDashBoardHolder.newfoundNearbyPeopleBt
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((NewFoundFragment) mFragment).showNearByFragment();
						}
					});
			mDashBoardHolder.newfoundResetPasswordBt
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((NewFoundFragment) mFragment)
									.showChangePasswordFragment();
						}
					});
			mDashBoardHolder.newfoundHelpkeyBt
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((NewFoundFragment) mFragment)
									.showHelpKeyFragment();
						}
					});
		} else if (type == 6) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_newfound_helpkey, parent, false);

				mKeyHolder = new KeyHolder();
				mKeyHolder.keyCb = (CheckBox) convertView
						.findViewById(R.id.key_cb);
				convertView.setTag(mKeyHolder);

			} else {
				mKeyHolder = (KeyHolder) convertView.getTag();
			}
			// setChecked runs before the new listener is attached. On a recycled row the old
			// listener still fires, but it only writes back the value just read from Config.
			mKeyHolder.keyCb.setChecked(Config.isOpenHelpKey(mContext));
			mKeyHolder.keyCb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Config.setHelpKeyStatus(mContext, isChecked);
						}
					});

			// Tapping the row outside the checkbox opens the help-key setup screen.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showHelpKeyFragment();
				}

			});
		}
		return convertView;
	}
	
	
	/**
	 * Opens the second help-key screen when a key is already set, filled in with the stored phone
	 * number and verify code. Otherwise it opens the first setup screen. Both get mFragment as
	 * target fragment with a request code, and both are shown through its fragment manager, so
	 * mFragment must not be null.
	 */
	public void showHelpKeyFragment(){
		if (Config.isSetHelpKey(mContext)) {
			HelpKeySecondFragment fragment = new HelpKeySecondFragment();
			fragment.setmPhoneNumber(LoginUtils.getPhoneNumber(mContext));
			fragment.setmVerifyCode(LoginUtils.getHelpKeyMsgCode(mContext));
			fragment.setTargetFragment(mFragment, 83);
			FragmentTransform
					.showFragments(
							mFragment.getFragmentManager(),
							fragment,
							NewFoundActivity.FRAGMENT_NEWFOUND_HELP_KEY_SECOND, true);
		} else {
			HelpKeyFragment fragment = new HelpKeyFragment();
			fragment.setTargetFragment(mFragment, 75);
			FragmentTransform.showFragments(
					mFragment.getFragmentManager(), fragment,
					NewFoundActivity.FRAGMENT_NEWFOUND_HELP_KEY, true);
		}
	}

	/**
	 * Caches the three text views of the customer-service layout so a recycled row skips
	 * findViewById.
	 */
	private static class ClientServiceHolder {
		TextView service1PhoneTv;
		TextView service2PhoneTv;
		TextView service1EmailTv;
	}

	/**
	 * Caches the avatar, name, level and apply-status views of the profile row.
	 */
	private static class UserProfileHolder {
		RoundImageView userIv;
		TextView appNameTv;
		TextView brankTv;
		ImageView applyingIv;

	}

	/**
	 * Caches the message text and its delete icon.
	 */
	private static class NewMessgeHolder {
		TextView newMessageTv;
		ImageView messageDelIv;

	}

	/**
	 * Caches the five buttons of the panel row; their listeners are set again on every bind.
	 */
	private static class DashBoardHolder {
		Button newfoundPayBt;
		Button newfoundResetPasswordBt;
		Button newfoundNearbyPeopleBt;
		Button newfoundNigthKindBt;
		Button newfoundHelpkeyBt;
	}

	/**
	 * Caches the help-key switch, whose checked state mirrors Config.isOpenHelpKey.
	 */
	private static class KeyHolder {
		CheckBox keyCb;
	}

}
