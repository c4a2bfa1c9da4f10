/*
 * Stand-in for the XListView library's XListSwipeListView: a SwipeListView with the refresh
 * header and load-more footer of XListView (see XListFrame). The header is list position 0.
 */
package com.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fortysevendeg.android.swipelistview.listview.SwipeListView;

public class XListSwipeListView extends SwipeListView {
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private final XListFrame mFrame;

	public XListSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrame = new XListFrame(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mFrame.mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mFrame.setPullLoadEnable(enable);
	}

	/** Shows the refresh header and calls onRefresh, as a pull down does. */
	public void startRefresh() {
		mFrame.startRefresh();
	}

	public void stopRefresh() {
		mFrame.stopRefresh();
	}

	/** Calls onLoadMore while load-more is enabled, as a click on the footer does. */
	public void startLoadMore() {
		mFrame.startLoadMore();
	}

	public void stopLoadMore() {
		mFrame.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mFrame.setRefreshTime(time);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mFrame.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
