/*
 * Shows nearby users in a pull-to-refresh list, fetching one page at a time from the server with
 * the coordinates read when the fragment is built. Each request sends pageNum and then increments
 * it, so pageNum holds the next page to ask for. An empty page or an error decrements it again, so
 * the same page is requested next time. Refreshing clears the adapter and restarts from page 1,
 * and replies arrive through onSuccess and onError.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.nearby.NearByInfo;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.newfound.adapter.NearUserListAdapter;
import com.refreshlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的人
 */
public class NearGuyFragment extends BaseFragment implements IRequestCallback,XListView.IXListViewListener{

	private static final String TAG = "NearGuyFragment";

	private XListView nearLv;// 附近的人
	private NearUserListAdapter mAdapter = null;
	private int pageNum =1;
	
	/**
	 * Read once when the fragment object is built, so later location updates don't reach requests
	 * made by this instance.
	 */
	private double lat = LocationServer.getInstance().getLatitude(); // 当前纬度
	private double lng = LocationServer.getInstance().getLontitude();

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_near_guy_fragment);
		findViewByIds();
		initData();
		setListeners();
		// Post-increment sends page 1 and leaves pageNum at 2 for the first load-more.
		getDataFromServers(TaskMethod.GET_NEARBY_USERS, pageNum++);
	}

	protected void findViewByIds() {
		nearLv = (XListView) findViewById(R.id.nearLv);
		// Load-more stays off until a page with at least one user arrives in onSuccess.
		nearLv.setPullLoadEnable( false);
	}

	/**
	 * 初始化一系列数据
	 */
	protected void initData() {
		setTitle(R.string.newfound_near_guy);
		setLeft("");
		mAdapter = new NearUserListAdapter(getActivity());
		nearLv.setAdapter(mAdapter);
	}

	protected void setListeners() {
		nearLv.setXListViewListener(this);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	protected void getDataFromServers(TaskMethod method, int pageNum) {
		JSONObject jsonObject = new JSONObject();
		switch (method) {
		case GET_NEARBY_USERS:
			try {
				jsonObject.put("pagesize", HttpConstants.PAGE_SIZE);
				jsonObject.put("page", pageNum);
				jsonObject.put("latitude", lat);
				jsonObject.put("longitude", lng);
				jsonObject.put("range", 100000);
				method.newRequest(null, getContext(), this, jsonObject).execute(2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onPreExe(TaskMethod method) {
		
	}


	@Override
	public void onSuccess(TaskMethod method, Object result) {
		if (result != null) {
			switch (method) {
			case GET_NEARBY_USERS:
				// Both indicators are stopped because either a refresh or a load-more may have
				// started this request.
				onLoad();
				NearByInfo nearByInfo = (NearByInfo)result;
				if(nearByInfo != null){
					if(nearByInfo.getList().size()==0){
						nearLv.setPullLoadEnable(false);
						// Example: asking for page 3 leaves pageNum at 4, and an empty reply sets
						// it back to 3.
						pageNum--;
						Toast.makeText(getContext(), "附近没有更多的用户", Toast.LENGTH_SHORT).show();
					}else
						nearLv.setPullLoadEnable(true);
					// The adapter appends, so rows build up across pages until onRefresh clears
					// them.
					mAdapter.addMoreData(nearByInfo.getList());
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// The failed page is asked for again by the next load-more.
		onLoad();
		pageNum--;
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onRefresh() {
		// Clearing first keeps page 1 from being appended after the old rows.
		mAdapter.cleanData();
		nearLv.setPullLoadEnable(false);
		pageNum=1;
		getDataFromServers(TaskMethod.GET_NEARBY_USERS, pageNum++);
	}

	@Override
	public void onLoadMore() {
		getDataFromServers(TaskMethod.GET_NEARBY_USERS, pageNum++);
	}
	
	private void onLoad() {
		nearLv.stopRefresh();
		nearLv.stopLoadMore();
		nearLv.setRefreshTime(formatDate(new Date()));
	}
	
	public String formatDate(Date date) {
		// Uses a 24-hour clock in the default time zone for the list header's last-update label.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}
