/*
 * Holds list data for a ListView-style adapter and refreshes the view after every change; count,
 * item and id all come from mList.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类，数据放在mList中，子类只写getView
 */
public abstract class XsCustomerBaseAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected List<T> mList = new ArrayList<T>();

	public XsCustomerBaseAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * 直接使用传入的列表（不复制），null时为空列表
	 */
	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void addMoreData(List<T> list) {
		// A null list adds nothing, but the view is still refreshed.
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void cleanData() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids do not stay stable across setList.
		return position;
	}
}
