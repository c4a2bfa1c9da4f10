/*
 * ExpandableListView whose groups stay open. Each constructor calls init, which removes the group
 * indicator and consumes group clicks. setAdapter expands every group right away and again each
 * time the adapter reports a change. Passing null skips both steps.
 */
package com.quarinia.ddlib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组列表：各组总是展开（组头只是分隔，点击不收起），数据变化后新加的组也展开
 */
public class GroupListView extends ExpandableListView {

	public GroupListView(Context context) {
		super(context);
		init();
	}

	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGroupIndicator(null);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true marks the click as handled, so the list never collapses or
				// expands the group by itself.
				return true;
			}
		});
	}

	@Override
	public void setAdapter(final ExpandableListAdapter adapter) {
		// 先于列表自己的观察者注册，通知时（倒序）排在最后，列表已按新数据更新
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					expandAll(adapter);
				}
			});
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			expandAll(adapter);
		}
	}

	private void expandAll(ExpandableListAdapter adapter) {
		// getGroupCount is read on every pass, so the loop uses the adapter's current data.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandGroup(i);
		}
	}
}
