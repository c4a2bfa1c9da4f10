/*
 * Part of the stand-in for the XListView library: the refresh header and the load-more footer
 * that XListView and XListSwipeListView share. The header is row 0 of the list (so adapter row n
 * is list position n + 1); a pull down at the top refreshes, and the header shows while
 * refreshing. The footer shows while load-more is enabled; a click on it, or a pull up at the
 * end, loads more.
 */
package com.refreshlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

class XListFrame {
	private final ListView mList;
	private final TextView mHeader;
	private final TextView mFooter;
	private final float mPull;
	XListView.IXListViewListener mListener;
	private boolean mRefreshing, mLoading, mLoadEnable = true;
	private String mTime;
	private float mDownY = -1;

	XListFrame(ListView list) {
		mList = list;
		mPull = 60 * list.getResources().getDisplayMetrics().density;
		mHeader = add(list, true);
		mFooter = add(list, false);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mHeader.setVisibility(View.GONE);
	}

	private static TextView add(ListView list, boolean header) {
		Context context = list.getContext();
		LinearLayout box = new LinearLayout(context);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		box.addView(text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (header) {
			list.addHeaderView(box, null, false);
		} else {
			list.addFooterView(box, null, false);
		}
		return text;
	}

	void startRefresh() {
		if (!mRefreshing) {
			mRefreshing = true;
			mHeader.setText(mTime == null ? "正在刷新..." : "正在刷新...\n最近更新: " + mTime);
			mHeader.setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	void stopRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	void startLoadMore() {
		if (mLoadEnable && !mLoading) {
			mLoading = true;
			mFooter.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	void setRefreshTime(String time) {
		mTime = time;
	}

	void onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dy = mDownY < 0 ? 0 : ev.getRawY() - mDownY;
			mDownY = -1;
			if (!mRefreshing) {
				if (dy > mPull && mList.getFirstVisiblePosition() == 0) {
					startRefresh();
				} else if (-dy > mPull
						&& mList.getLastVisiblePosition() == mList.getCount() - 1) {
					startLoadMore();
				}
			}
			break;
		}
	}
}
