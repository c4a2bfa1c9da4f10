/*
 * Builds the rows of an advertisement application form in a grouped menu list, choosing the layout
 * by child type 1 to 5: image upload, range, receiver, gender and age. Each row reports the user's
 * choice straight to the hosting AdvertisementApplyFragment through its setters, and upload taps
 * call its uploadPicture. Every listener casts mFragment to that fragment, so these rows need the
 * two-argument constructor with such a fragment.
 */
package com.quarinia.dingding.ui.newfound.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.newfound.fragment.AdvertisementApplyFragment;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroupAdapter;

import org.json.JSONObject;

public class AdvertisementApplyMenuAdapter extends MenuGroupAdapter{

	private Context mContext;
	private Fragment mFragment;

	/**
	 * Each field holds the holder of the row of that kind bound most recently; listeners read
	 * these fields when they fire rather than a holder captured at bind time.
	 */
	private UserHolder mHolder;
	private RangeHolder mRangeHolder;
	private AdReceiverHolder mAdReceiverHolder;
	private AdSexHolder mAdSexHolder;
	private AdAgeHolder mAdAgeHolder;

	/**
	 * Last code chosen in the receiver and gender groups; an unrecognised checked id leaves the
	 * old code in place, and that code is sent again.
	 */
	private String mReceiverType;
	private String mGender;

	/**
	 * Keeps the fragment that receives every choice and upload request.
	 */
	public AdvertisementApplyMenuAdapter(Context context, Fragment fragment) {
		mContext = context;
		mFragment = fragment;
	}
	/**
	 * Leaves mFragment null, while rows of types 1 to 5 call into it when bound or tapped.
	 */
	public AdvertisementApplyMenuAdapter(Context context) {
		mContext = context;
		
	}
	/**
	 * Six view types let each of types 0 to 5 recycle its own rows; a type outside 1 to 5 gets
	 * convertView back unchanged.
	 */
	@Override
	public int getChildTypeCount() {
		return 6;
	}

	@Override
	protected View getChildViewUserType(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		if (type == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_apply_advertisement_upload, parent,
						false);
				mHolder = new UserHolder();
				mHolder.uploadLicenseIv = (ImageView) convertView
						.findViewById(R.id.upload_license_iv);
				mHolder.uploadIdCardIv = (ImageView) convertView
						.findViewById(R.id.upload_id_card_iv);
				convertView.setTag(mHolder);
			} else {
				mHolder = (UserHolder) convertView.getTag();
			}
			// The item's user data, when present, is a JSONObject carrying the "license" and
			// "card" fields read below.
			IMenuItem menuItem = getChild(groupPosition,
					childPosition);
			JSONObject userData = (JSONObject) menuItem.getUserData();
			// Only the image matching the fragment's current upload type is refreshed. Type "4"
			// loads the file server address, a slash and the "license" field into the license
			// view; type "3" does the same with "card" for the ID card view.
			if (userData != null) {
				String upLoadType = ((AdvertisementApplyFragment) mFragment)
						.getmUploadImageType();
				if (upLoadType.equals("4")) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext) + "/"
									+ userData.optString("license"),
							mHolder.uploadLicenseIv);
				} else if (upLoadType.equals("3")) {
					CustomerApp.mImageLoader.displayImage(
							LoginUtils.getFileserver(mContext) + "/"
									+ userData.optString("card"),
							mHolder.uploadIdCardIv);

				}
			}

			// Taps start an upload with the same codes the display branch above checks: "4" for
			// the license and "3" for the ID card.
			mHolder.uploadLicenseIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					((AdvertisementApplyFragment) mFragment)
							.uploadPicture("4");
				}
			});
			mHolder.uploadIdCardIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					((AdvertisementApplyFragment) mFragment)
							.uploadPicture("3");
				}
			});

		} else if (type == 2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_advertisement_range, parent, false);
				mRangeHolder = new RangeHolder();
				mRangeHolder.cityCb = (CheckBox) convertView
						.findViewById(R.id.city_cb);
				mRangeHolder.rangeCb = (CheckBox) convertView
						.findViewById(R.id.range_cb);
				convertView.setTag(mRangeHolder);
			} else {
				mRangeHolder = (RangeHolder) convertView.getTag();
			}

			// The two boxes exclude each other: checking one unchecks the other, while unchecking
			// leaves both clear. Either listener then sends "0" if the city box is checked and "1"
			// otherwise, so both clear also gives "1".
			mRangeHolder.cityCb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// onClick runs after the box has toggled, so isChecked gives the new state.
					if (mRangeHolder.cityCb.isChecked()) {
						mRangeHolder.rangeCb.setChecked(false);
					}
					((AdvertisementApplyFragment) mFragment).setmRange(mRangeHolder.cityCb
							.isChecked() ? "0" : "1");
				}
			});

			mRangeHolder.rangeCb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (mRangeHolder.rangeCb.isChecked()) {
						mRangeHolder.cityCb.setChecked(false);
					}
					((AdvertisementApplyFragment) mFragment).setmRange(mRangeHolder.cityCb
							.isChecked() ? "0" : "1");
					

				}
			});
			((AdvertisementApplyFragment) mFragment).setmRange(mRangeHolder.cityCb
					.isChecked() ? "0" : "1");
		} else if (type == 3) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_advertisement_receiver_fragment,
						parent, false);
				mAdReceiverHolder = new AdReceiverHolder();
				mAdReceiverHolder.adReceiverRb = (RadioGroup) convertView
						.findViewById(R.id.ad_receiver_gb);
				convertView.setTag(mAdReceiverHolder);
			} else {
				mAdReceiverHolder = (AdReceiverHolder) convertView.getTag();
			}
			// Replaces any listener from an earlier bind. Receiver ids map to codes "1" to "4" in
			// the order no-busy, online, keywords, all.
			mAdReceiverHolder.adReceiverRb
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {

							switch (checkedId) {
							case R.id.ad_receiver_no_busy_rb:
								mReceiverType = "1";
								break;
							case R.id.ad_receiver_online_rb:
								mReceiverType = "2";
								break;
							case R.id.ad_receiver_keywords_rb:
								mReceiverType = "3";
								break;
							case R.id.ad_receiver_all_rb:
								mReceiverType = "4";
								break;
							default:
								break;
							}
							((AdvertisementApplyFragment) mFragment)
									.setmReceiver(mReceiverType);

						}
					});

		} else if (type == 4) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_advertisement_sex, parent, false);
				mAdSexHolder = new AdSexHolder();
				mAdSexHolder.sexRG = (RadioGroup) convertView
						.findViewById(R.id.sexRG);
				convertView.setTag(mAdSexHolder);
			} else {
				mAdSexHolder = (AdSexHolder) convertView.getTag();
			}

			// Gender ids map to "1" for male, "2" for female and "0" for all.
			mAdSexHolder.sexRG
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {

							switch (checkedId) {
							case R.id.radioMale:
								mGender = "1";
								break;
							case R.id.radioFemale:
								mGender = "2";
								break;
							case R.id.radioAll:
								mGender = "0";
								break;
							default:
								break;
							}
							((AdvertisementApplyFragment) mFragment)
									.setmGender(mGender);

						}
					});
		} else if (type == 5) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_advertisement_age, parent, false);
				mAdAgeHolder = new AdAgeHolder();
				mAdAgeHolder.start_age = (EditText) convertView
						.findViewById(R.id.start_age_et);
				mAdAgeHolder.end_age = (EditText) convertView
						.findViewById(R.id.end_age_et);
				convertView.setTag(mAdAgeHolder);
			} else {
				mAdAgeHolder = (AdAgeHolder) convertView.getTag();
			}

			// Each watcher sends both fields, so the fragment always receives the pair. For
			// example, start "18" and end "30" give setmAge("18", "30"). Either value may be
			// empty.
			// The watchers of an earlier bind are removed first, so a recycled row has one pair.
			mAdAgeHolder.start_age.removeTextChangedListener(mAdAgeHolder.startWatcher);
			mAdAgeHolder.end_age.removeTextChangedListener(mAdAgeHolder.endWatcher);
			mAdAgeHolder.start_age.addTextChangedListener(mAdAgeHolder.startWatcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							

						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
							
						}

						@Override
						public void afterTextChanged(Editable s) {
							
							((AdvertisementApplyFragment) mFragment).setmAge(s.toString(),mAdAgeHolder.end_age.getText().toString());

						}
					});
			
			mAdAgeHolder.end_age.addTextChangedListener(mAdAgeHolder.endWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					

				}

				@Override
				public void beforeTextChanged(CharSequence s,
						int start, int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
					((AdvertisementApplyFragment) mFragment).setmAge(mAdAgeHolder.start_age.getText().toString(),s.toString());

				}
			});
		}
		return convertView;
	}

	/**
	 * Holders keep a row's child views in its tag, so a recycled row skips findViewById.
	 */
	private static class UserHolder {
		ImageView uploadLicenseIv;
		ImageView uploadIdCardIv;

	}

	private static class RangeHolder {
		CheckBox cityCb;
		CheckBox rangeCb;
	}

	private static class AdReceiverHolder {
		private RadioGroup adReceiverRb;
	}

	private static class AdSexHolder {
		private RadioGroup sexRG;
	}
	private static class AdAgeHolder {
		private EditText start_age;
		private EditText end_age;
		/**
		 * Kept so the next bind of this view can detach exactly these watchers.
		 */
		private TextWatcher startWatcher, endWatcher;
	}
}
