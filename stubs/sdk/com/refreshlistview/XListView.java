/*
 * Stand-in for the XListView library's XListView: a ListView with pull-to-refresh and
 * load-more (see XListFrame), calling back its IXListViewListener.
 */
package com.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final XListFrame mFrame;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrame = new XListFrame(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mFrame.mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mFrame.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mFrame.stopRefresh();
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
