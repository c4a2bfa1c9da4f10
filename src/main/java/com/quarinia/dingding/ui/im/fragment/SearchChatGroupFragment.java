/*
 * Runs a group search screen. Typing in or focusing the search box fills a history list from the
 * suggestion provider. Submitting a keyword records it, hides the keyboard and sends a
 * GROUP_SEARCH request, and the results replace the group adapter's contents. The history and
 * result lists swap visibility so only one shows at a time. The fragment is the callback for its
 * own requests, and getDataFromServers reads the keyword and group id from fields, so search and
 * applyJoinGroup must set those fields before calling it.
 */
package com.quarinia.dingding.ui.im.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quarinia.dingding.R;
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

//搜索群聊
public class SearchChatGroupFragment extends BaseFragment implements
		IRequestCallback {
	private static final String TAG = "SearchChatGroupFragment";
	private Button mRightBt;
	private SearchView mSearchView;
	private ListView mResultListView;
	private ListView mHistoryListView;
	private SearchSuggestionDingDingProvider mProvider;
	private ArrayAdapter<String> mAdapter;
	// 搜索群聊列表适配器
	private GroupAdapter mGroupAdapter;
	/**
	 * Written by applyJoinGroup just before a join request reads it.
	 */
	private long mGroupId;
	// 历史记录尾布局--清除历史记录
	private View mviewClearHistory;
	// 用户关键字
	private String mKey;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_group_search_fragment);
		// initData must run before findViewByIds, because the result list is bound to
		// mGroupAdapter, which initData creates.
		initData();
		findViewByIds();
		setListeners();
	}

	protected void findViewByIds() {
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mRightBt = (Button) findViewById(R.id.search_bt);
		mResultListView = (ListView) findViewById(R.id.lsv_result);
		mHistoryListView = (ListView) findViewById(R.id.lsv_history);
		mAdapter = new ArrayAdapter<String>(getContext(),
				R.layout.view_history);
		mviewClearHistory = View.inflate(getContext(),
				R.layout.view_history_clear, null);
		// The footer sits after the history items, so its click position equals the adapter count.
		mHistoryListView.addFooterView(mviewClearHistory);
		// INVISIBLE keeps the footer in the list and still clickable, which is why the click
		// handler checks its visibility.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With 3 history entries, positions 0 to 2 are keywords and position 3 is the
				// clear row.
				if (position == mAdapter.getCount()) {
					// A click on the hidden clear row does nothing, so an empty history is not
					// cleared again.
					if (mviewClearHistory.getVisibility() == View.VISIBLE) {
						mAdapter.clear();
						mviewClearHistory.setVisibility(View.INVISIBLE);
						mProvider.clearContentProvider();
					}
				} else {
					String key = mAdapter.getItem(position);
					// Puts the chosen keyword in the box so the shown query matches the search
					// being run.
					mSearchView.setQuery(key);
					search(key);
				}
			}
		});
		// 搜索按钮事件
		mSearchView.setSearchListener(new QueryBox.ISearchListener() {
			@Override
			public void onSearch(String key) {
				// An empty submission is ignored and the screen stays as it is.
				if (!TextUtils.isEmpty(key)) {
					search(key);
				}
			}
		});
		mSearchView.setSearchFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					suggest(mSearchView.getQuery());
				}
			}
		});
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
				// With no text the button acts as cancel, which matches the label that suggest
				// sets.
				if (TextUtils.isEmpty(key)) {
					// 关键字为空时返回上一页
					mSearchView.considerHideInput();
					// The 300 ms delay gives the keyboard time to hide before the fragment is
					// popped.
					mSearchView.postDelayed(new Runnable() {
						@Override
						public void run() {
							getFragmentManager().popBackStack();
						}
					}, 300);
				} else {
					search(key);
				}
			}
		});
	}

	/***
	 * 申请入群
	 * 
	 * @param groupId
	 */
	public void applyJoinGroup(long groupId) {
		mGroupId = groupId;
		getDataFromServers(TaskMethod.GROUP_JOIN_APPLY);
	}

	/***
	 * 搜索建议或者历史记录
	 */
	private void suggest(String key) {
		// Sets the button label to cancel for an empty query and to search otherwise.
		if (TextUtils.isEmpty(key)) {
			mRightBt.setText(R.string.cancel);
		} else {
			mRightBt.setText(R.string.group_search);
		}
		List<String> result = mProvider.getQueryResult(key);
		mAdapter.clear();
		// Change notifications are turned off during the bulk add, and the list is refreshed once
		// afterward.
		mAdapter.setNotifyOnChange(false);
		for (String string : result) {
			mAdapter.add(string);
		}
		mAdapter.setNotifyOnChange(true);
		mAdapter.notifyDataSetChanged();
		// The clear row is shown only when at least one history entry is listed.
		if (mAdapter.getCount() > 0) {
			mviewClearHistory.setVisibility(View.VISIBLE);
		} else {
			mviewClearHistory.setVisibility(View.INVISIBLE);
		}
		mHistoryListView.setVisibility(View.VISIBLE);
		mResultListView.setVisibility(View.GONE);
	}

	/**
	 * 搜索
	 */
	private void search(String key) {
		// Stored first because getDataFromServers takes the keyword from mKey, not from a
		// parameter.
		mKey = key;
		mSearchView.considerHideInput();
		// The keyword enters history as soon as it is searched, before any result arrives.
		mProvider.addRecord(key);
		getDataFromServers(TaskMethod.GROUP_SEARCH);
		// 显示搜索结果列表
		mHistoryListView.setVisibility(View.GONE);
		mResultListView.setVisibility(View.VISIBLE);
	}

	public void getDataFromServers(TaskMethod method) {
		JSONObject jsonObject = new JSONObject();
		switch (method) {
		case GROUP_SEARCH:
			try {
				// Every search asks for the same fixed page and page size.
				jsonObject.put("pagesize", HttpConstants.PAGE_SIZE);
				jsonObject.put("page", HttpConstants.PAGE);
				jsonObject.put("keyword", mKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GROUP_JOIN_APPLY:
			try {
				jsonObject.put("groupid", mGroupId);
				jsonObject.put("reason", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Any other method is sent with an empty JSON object.
		method.newRequest(null, getContext(), this, jsonObject).execute();
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// A null result is dropped without any message.
		if (result != null) {
			switch (method) {
			case GROUP_SEARCH:
				SearchGroupInfo searchGroupInfo = (SearchGroupInfo) result;
				// Earlier results are cleared, so each search replaces the list instead of adding
				// to it.
				mGroupAdapter.clear();
				mGroupAdapter.addItem(searchGroupInfo.getList());
				break;
			case GROUP_JOIN_APPLY:
				Toast.makeText(getContext(),"申请入群成功！",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Every failure, from either request, is shown to the user as a short toast of the
		// server's message.
		Toast.makeText(getContext(),errorMessage,Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
