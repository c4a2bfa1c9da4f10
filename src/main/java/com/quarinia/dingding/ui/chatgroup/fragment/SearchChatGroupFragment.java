/*
 * Lets the user search chat groups by keyword and send a request to join one. Typing in the search
 * box or focusing it loads stored past queries from the suggestion provider into a history list
 * with a clear footer. Running a search records the key, swaps the history list for the result
 * list and posts a group search. getDataFromServers builds each request body from the fields mKey,
 * mGroupId and mGroupName, so callers set them first. Replies come back through the
 * IRequestCallback methods, which refill the group adapter or show a toast.
 */
package com.quarinia.dingding.ui.chatgroup.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.group.SearchGroupInfo;
import com.quarinia.dingding.db.SearchSuggestionDingDingProvider;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.chatgroup.adapter.GroupAdapter;
import com.quarinia.dingding.widget.QueryBox;
import com.quarinia.dingding.widget.SearchView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索群
 * 
 * @ClassName: SearchChatGroupFragment
 * 
 */

public class SearchChatGroupFragment extends BaseFragment implements IRequestCallback {
	private static final String TAG = SearchChatGroupFragment.class.getSimpleName();
	private SearchView mSearchView;
	private Button mRightBt;
	private ArrayAdapter<String> mAdapter;
	private SearchSuggestionDingDingProvider mProvider;
	private ListView mResultListView;
	private ListView mHistoryListView;
	private GroupAdapter mGroupAdapter;
	private String mKey;
	private TextView mTvResult;
	private View mviewClearHistory;

	private long mGroupId;
	private String mGroupName;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_group_search_fragment);
		// initData must run before findViewByIds, because findViewByIds binds mGroupAdapter to the
		// result list and would bind null if the order were swapped.
		initData();
		findViewByIds();
		setListeners();

	}

	protected void findViewByIds() {
		mSearchView = (SearchView) this.findViewById(R.id.search_view);
		mRightBt = (Button) this.findViewById(R.id.search_bt);
		mResultListView = (ListView) this.findViewById(R.id.lsv_result);
		mHistoryListView = (ListView) this.findViewById(R.id.lsv_history);
		mAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_history);
		// The clear-history footer is inflated without a parent and added below the history items;
		// it stays invisible until suggest finds at least one stored query.
		mviewClearHistory = View.inflate(getContext(), R.layout.view_history_clear, null);
		mTvResult = (TextView) this.findViewById(R.id.tv_result);
		mHistoryListView.addFooterView(mviewClearHistory);
		mviewClearHistory.setVisibility(View.INVISIBLE);
		mHistoryListView.setAdapter(mAdapter);
		mResultListView.setAdapter(mGroupAdapter);
	}

	protected void initData() {
		setTitle(R.string.search_group_title);
		setLeft("");
		mProvider = new SearchSuggestionDingDingProvider(getContext());
		mGroupAdapter = new GroupAdapter(getContext(), this);
		mGroupAdapter.setApply(true);
	}

	protected void setListeners() {
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 清除搜索历史（底部的清除项）
				if (position == mAdapter.getCount()) {
					// Taps on the invisible footer still arrive here, so this check stops an empty
					// history from being cleared again.
					if (mviewClearHistory.getVisibility() == View.VISIBLE) {
						mAdapter.clear();
						mviewClearHistory.setVisibility(View.INVISIBLE);
						mProvider.clearContentProvider();
					}
				}
				// 从搜索历史选择一个关键词
				else {
					String key = mAdapter.getItem(position);
					mSearchView.setQuery(key);
					search(key);
				}
			}
		});
		mSearchView.setSearchListener(new QueryBox.ISearchListener() {
			@Override
			public void onSearch(String text) {
				// Empty text from the keyboard search action is ignored; the button path shows a
				// toast for the same case instead.
				if (!TextUtils.isEmpty(text)) {
					search(text);
				}
			}
		});
		mSearchView.setSearchFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Regaining focus shows the history list again for the current text, hiding
					// any shown results.
					suggest(mSearchView.getQuery());
				}
			}

		});
		// 输入文字时的监听器
		mSearchView.addQueryWatcher(new QueryBox.TextChangeWatcher() {
			@Override
			public void onTextChanged(String text) {
				suggest(text);
			}
		});

		mRightBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = mSearchView.getQuery();
				if (TextUtils.isEmpty(key)) {
					Toast.makeText(getContext(), "请输入群名称", Toast.LENGTH_SHORT).show();
				} else {
					search(key);
				}
			}
		});

	}

	/**
	 * 申请加入这个群
	 * 
	 * @param groupId
	 * @param groupname
	 */
	public void applyJoinGroup(long groupId, String groupname) {
		mGroupId = groupId;
		mGroupName = groupname;
		// The id and name are stored first because getDataFromServers reads them from fields
		// rather than taking parameters.
		getDataFromServers(TaskMethod.GROUP_JOIN_APPLY);

	}

	/**
	 * 
	 * 获取建议
	 * 
	 * @param key
	 */
	private void suggest(String key) {
		if (TextUtils.isEmpty(key)) {
			// The button label tracks the text: cancel while empty, search once anything is typed.
			mRightBt.setText(R.string.cancel);
		} else {
			mRightBt.setText(R.string.group_search);
		}
		List<String> result = mProvider.getQueryResult(key);
		mAdapter.clear();
		// Notification is off during the loop so the list refreshes once, not once per add; it is
		// turned back on so later clear and add calls refresh by themselves.
		mAdapter.setNotifyOnChange(false);// 添加完成后再统一刷新
		for (String string : result) {
			mAdapter.add(string);
		}
		mAdapter.setNotifyOnChange(true);
		mAdapter.notifyDataSetChanged();
		// The footer is shown only when there is at least one suggestion to clear.
		if (mAdapter.getCount() > 0) {
			mviewClearHistory.setVisibility(View.VISIBLE);
		} else {
			mviewClearHistory.setVisibility(View.INVISIBLE);
		}
		mHistoryListView.setVisibility(View.VISIBLE);
		mResultListView.setVisibility(View.GONE);
	}

	/**
	 * 搜索开始
	 * 
	 * @param text
	 */
	private void search(String text) {
		mKey = text;
		mSearchView.considerHideInput();// 隐藏输入法
		// The key is recorded before the request, so it appears in later suggestions even if the
		// request fails.
		mProvider.addRecord(text);// 记录查询的key值
		getDataFromServers(TaskMethod.GROUP_SEARCH);

		// The result list is shown at once but keeps its previous groups until onSuccess clears
		// and refills it.
		mHistoryListView.setVisibility(View.GONE);// 隐藏历史
		mResultListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 通过TaskMethod来获取不同的数据
	 * 
	 * @param method
	 */
	public void getDataFromServers(TaskMethod method) {
		// A method other than the two handled cases is sent with an empty JSON body.
		JSONObject jsonObject = new JSONObject();
		switch (method) {
		case GROUP_SEARCH:// 搜索群
			try {
				jsonObject.put("pagesize", HttpConstants.PAGE_SIZE);
				jsonObject.put("page", HttpConstants.PAGE);
				jsonObject.put("keyword", mKey);
			} catch (JSONException e) {
				// A JSONException is only printed; the request is still sent with whatever keys
				// were put before it.
				e.printStackTrace();
			}
			break;
		case GROUP_JOIN_APPLY:// 申请加群
			try {
				jsonObject.put("groupid", mGroupId);
				jsonObject.put("reason", "请求加入" + mGroupName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// This fragment is passed as the callback, so the reply lands in onPreExe, onSuccess or
		// onError below.
		method.newRequest(null, getContext(), this, jsonObject).execute();

	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// A null result leaves the lists and the no-result tip unchanged.
		if (result == null) {
			return;
		}
		switch (method) {
		case GROUP_SEARCH:
			SearchGroupInfo searchGroupInfo = (SearchGroupInfo) result;
			List<GroupInfo> grouplist = searchGroupInfo.getList();
			mGroupAdapter.clear();
			mGroupAdapter.addItem(grouplist);
			// 无结果时显示提示
			if (grouplist != null) {
				if (grouplist.size() > 0) {
					mTvResult.setVisibility(View.GONE);
				} else {
					mTvResult.setVisibility(View.VISIBLE);
				}
			}
			break;
		case GROUP_JOIN_APPLY:
			Toast.makeText(getContext(), "申请加入群已发送", Toast.LENGTH_SHORT).show();

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Any failure, for either request, is reported with the server's message as a short toast.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
