/*
 * Lets the user pick a region in up to three steps (province, city, then county) and returns the
 * choice to the calling screen in the intent extra key_value, as a region code, a colon, and the
 * space-joined names. Provinces are read from the local LocationDingDingProvider at creation.
 * Tapping a province sends a LOCATION_CITY_LIST request, and its reply is written to the provider
 * before cities are read back from it; counties are read from the provider directly. The string
 * showLocation tracks the current step and is shared by the click handler, the network callback
 * and backOrChange, which the back key and the left title button use to step back one level. A
 * side letter bar scrolls the list and flashes the touched letter in an overlay window that is
 * attached in onResume and detached in onPause.
 */
package com.quarinia.dingding.ui.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.city.CityInfo;
import com.quarinia.dingding.dao.city.LocationInfo;
import com.quarinia.dingding.db.LocationDingDingProvider;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.ui.userinfo.adapter.LetterAdapter;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省、市、区县
 */
public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener, IRequestCallback
{
	/**
	 * Passed to getQueryProvince in localOnCreate to load the first-level list.
	 */
	private static String LOCATION_PROVINCE = "0000";
	private MyCustomAdapter mAdapter;
	private final static String TAG = CityListActivity.class.getSimpleName();
	private final String[] mWordsArr = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z" };

	/**
	 * LetterListView對象
	 */
	private MyLetterListView mLetterListView;

	/**
	 * Handler對象
	 */
	private Handler mHandler = new Handler();

	/**
	 * OverlayThread對象
	 */
	private OverlayThread mOverlayThread = new OverlayThread();

	/**
	 * TextView顯示的Overlay對象
	 */
	private TextView mOverlay;

	/**
	 * mProvinceList and mCityList are kept so backOrChange can refill the adapter when stepping
	 * back; mConuntryList only feeds the third step.
	 */
	private List<CityInfo> mProvinceList = new ArrayList<CityInfo>(),
			mCityList = new ArrayList<CityInfo>(), mConuntryList = new ArrayList<CityInfo>();

	/**
	 * ListView顯示對象
	 */
	private ListView mlstProvince;

	/**
	 * 选中一级，地区
	 */
	private String mSelectProvince;

	/**
	 * 选中二级，城市
	 */
	private String mSelectCity;

	/**
	 * 选中三级,区县
	 */
	private String mSelectCountry;
	
	/**
	 * 选中三级，区县代码
	 */
	private String mSelectCityCode;

	/**
	 * 请求的地区码，含义是获取xx下的数据
	 */
	private String mRegionCode;

	/**
	 * 展示地区的等级，1是以省为主的，2位市,3是县
	 */
	private String showLocation = "1";

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// The first letter always scrolls to the top without showing the overlay; any other
			// letter jumps only when the adapter reports a position of zero or more, offset by the
			// list's header views.
			if (s.equals(mWordsArr[0]))
			{
				mlstProvince.setSelection(0);
			} else
			{
				int position = mAdapter.getGroupPosition(s.charAt(0));
				if (position >= 0)
				{
					mlstProvince.setSelection(mlstProvince.getHeaderViewsCount() + position);
					mOverlay.setText(s);
					mOverlay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide before reposting restarts the 1500 ms timer, so
					// while the finger moves across letters the overlay stays up until 1.5 seconds
					// after the last change.
					mHandler.removeCallbacks(mOverlayThread);
					mHandler.postDelayed(mOverlayThread, 1500);
				}
			}

		}
	}

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_city_list);
		ActivityManagerUtil.addActivity(this);
		setLeft("");
		setTitle(R.string.loation_list_province);

		mLetterListView = (MyLetterListView) findViewById(R.id.friend_myletterlistview);
		mLetterListView.setLetters(mWordsArr);
		mLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Inflated without a parent because onResume shows it as its own window rather than inside
		// this layout.
		mOverlay = (TextView) View.inflate(this, R.layout.overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);
		mlstProvince = (ListView) findViewById(R.id.citylist);
		mAdapter = new MyCustomAdapter();
		mlstProvince.setAdapter(mAdapter);
		mlstProvince.setOnItemClickListener(this);
		mLocationDingDingProvider = new LocationDingDingProvider(this);
		mProvinceList = mLocationDingDingProvider.getQueryProvince(LOCATION_PROVINCE);
		mAdapter.addAll(mProvinceList);
	}

	/**
	 * 这里是请求网络数据的，根据Task的枚举，切换数据
	 */
	protected void getDataFromServer(TaskMethod method) {
		// Only LOCATION_CITY_LIST fills the payload; any other method is sent with an empty
		// object. A JSONException is only printed, so the request still goes out with whatever
		// fields were put before it.
		JSONObject jsonObject = new JSONObject();
		switch (method) {
		case LOCATION_CITY_LIST:
			try {
				// The stored timestamp is sent here and onSuccess saves the one returned, so each
				// request carries the value from the previous reply.
				jsonObject.put("timestamp",
						LoginUtils.getTimeStamp(CityListActivity.this));
				jsonObject.put("type", "2");
				jsonObject.put("regioncode", mRegionCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// This activity is passed as the callback, so the reply arrives in onSuccess or onError.
		method.newRequest(null, this, this, jsonObject).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// showLocation holds "1", "2" or "3"; steps 1 and 2 record the tapped item's code in
		// mRegionCode before moving on, and step 3 returns the result.
		if (showLocation != "3") {
			// 目前还在选省市的步骤，则将选择的地区码更新后请求服务区
			mRegionCode = mAdapter.getItem(position).getRegioncode();
			if (showLocation == "1") {
				mSelectProvince = mAdapter.getItem(position).getRegionname();
				// Null names become "" so the equals calls that build the result cannot throw.
				mSelectProvince = mSelectProvince == null ? "" : mSelectProvince;
				// The list is not changed here; the switch to cities happens in onSuccess once the
				// server replies.
				getDataFromServer(TaskMethod.LOCATION_CITY_LIST);
			} else {
				mSelectCity = mAdapter.getItem(position).getRegionname();
				mSelectCity = mSelectCity == null ? "" : mSelectCity;
				showLocation = "3";
				setTitle(R.string.loation_list_country);
				// Counties are looked up by the first four characters of the city's code plus the
				// full code; for a code "abcdef" the call is getQueryCountry("abcd", "abcdef").
				mConuntryList = mLocationDingDingProvider.getQueryCountry(
						mRegionCode.substring(0, 4), mRegionCode);
				// A city with no stored counties is itself the choice, as a province with nothing
				// below it is.
				if (mConuntryList.size() >= 1) {
					mAdapter.clear();
					mAdapter.addAll(mConuntryList);
					mAdapter.notifyDataSetChanged();
				} else {
					// The city name is left out when it equals the province name: province "P"
					// with city "P" gives "code:P", with city "C" gives "code:P C".
					getIntent().putExtra("key_value", mRegionCode + ":" + mSelectProvince
							+ (mSelectProvince.equals(mSelectCity) ? "" : " " + mSelectCity));
					setResult(RESULT_OK, getIntent());
					finish();
				}
			}

		} else {
			// 已经选中了区，则将用户的选择信息返回给上一个activity
			mSelectCountry = mAdapter.getItem(position).getRegionname();
			mSelectCountry = mSelectCountry == null ? "" : mSelectCountry;
			mSelectCityCode = mAdapter.getItem(position).getRegioncode();

			// Names are space-joined and the city is skipped when it equals the province: province
			// "P", city "C", county "X" gives "P C X"; with city "P" it gives "P X". A separator
			// is added only when the following part is non-empty.
			StringBuffer buffer = new StringBuffer();
			buffer.append(mSelectProvince + (!TextUtils.isEmpty(mSelectCity) ? " " : ""));
			if (!mSelectProvince.equals(mSelectCity)) {
				buffer.append(mSelectCity + (!TextUtils.isEmpty(mSelectCountry) ? " " : ""));
			}
			buffer.append(mSelectCountry);
			Intent intent = getIntent();
			// The county's own code, not mRegionCode, heads the returned value.
			intent.putExtra("key_value", mSelectCityCode + ":" + buffer.toString());
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * ListView的适配器
	 */
	private class MyCustomAdapter extends LetterAdapter<CityInfo> {
		private LayoutInflater mInflater;

		public MyCustomAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mbShowKey = false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag only
		 * when convertView is null; later calls reuse the tag and just reset the region name.
		 */
		@Override
		protected View getChildView(LetterAdapter.ILetterAble item, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.itemprovince, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(((CityInfo) item).getRegionname());

			return convertView;
		}

		@Override
		protected View getKeyView(int groupposition, View convertView,
				ViewGroup parent) {
			return null;
		}

	}

	/**
	 * 隐藏字母提示
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			mOverlay.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay wraps its content and is flagged not touchable and not focusable, so touches
		// and keys go to the activity beneath it; each add here is matched by the removal in
		// onPause.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(mOverlay, lp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(mOverlay);
	}

	@Override
	public void onPreExe(TaskMethod method)
	{

	}

	/**
	 * Created in localOnCreate; it is the local store queried for provinces, cities and counties,
	 * and onSuccess fills it with server records.
	 */
	private LocationDingDingProvider mLocationDingDingProvider;

	@Override
	public void onSuccess(TaskMethod method, Object data)
	{
		// A null reply is ignored and the screen stays on its current step.
		if (null != data)
		{
			switch (method)
			{
			case LOCATION_CITY_LIST:
				LocationInfo locationInfo = (LocationInfo) data;
				List<CityInfo> list = locationInfo.getList();
				LoginUtils.setTimeStamp(CityListActivity.this, locationInfo.getTimestamp());
				// A non-empty list only matters in the province step: records are stored first,
				// then cities are queried back using the first two characters of the code, "00"
				// and the full code. An empty or missing list means the province has nothing below
				// it, so it is returned alone as "code:province".
				if (null != list && list.size() > 0)
				{
					if (showLocation.equals("1"))
					{
						mLocationDingDingProvider.addRecords(list);
						showLocation = "2";// 扩增到市
						setTitle(R.string.loation_list_city);
						mCityList = mLocationDingDingProvider.getQueryCity(
								mRegionCode.substring(0, 2), "00", mRegionCode);
						mAdapter.clear();
						mAdapter.addAll(mCityList);
						mAdapter.notifyDataSetChanged();
					}
				} else
				{
					showLocation = "1";
					Intent intent = getIntent();
					intent.putExtra("key_value", mRegionCode + ":" + mSelectProvince);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage)
	{
		// Shows the server's message; the list and step are left as they were, so the user can tap
		// again.
		Toast.makeText(CityListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * 返回到上一个页面，或者是行政区域转变
	 */
	protected void backOrChange() {
		// Steps back one level: from cities to the provinces loaded at creation, from counties to
		// the cities from the last server reply; at the province level it closes the screen.
		if (showLocation.equals("1")) {
			finish();
		} else if (showLocation.equals("2")) {
			setTitle(R.string.loation_list_province);
			showLocation = "1";
			mAdapter.clear();
			mAdapter.addAll(mProvinceList);
			mAdapter.notifyDataSetChanged();
		} else if (showLocation.equals("3")) {
			setTitle(R.string.loation_list_city);
			showLocation = "2";
			mAdapter.clear();
			mAdapter.addAll(mCityList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean onLeftClick(View v) {
		backOrChange();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted; it steps back through the levels instead of always
		// leaving.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		backOrChange();
		return true;
	}

	public static class ViewHolder {
		public TextView textView;
	}

}
