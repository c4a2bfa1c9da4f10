/*
 * A LinearLayout that holds one QueryBox filling its width. It reads android:hint from its own
 * layout attributes for the box, and passes query text, listeners, focus changes and keyboard
 * hiding through to the box.
 */
package com.quarinia.dingding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 搜索栏：内含一个 QueryBox，提示文字取自布局中本视图的 android:hint
 */
public class SearchView extends LinearLayout {
	private final QueryBox mQueryBox;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mQueryBox = new QueryBox(context);
		// The one requested attribute sits at index 0. A missing hint reads as null and leaves the
		// box without one; recycle returns the pooled TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
		mQueryBox.setHint(a.getText(0));
		a.recycle();
		addView(mQueryBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public String getQuery() {
		return mQueryBox.getText().toString();
	}

	public void setQuery(String query) {
		mQueryBox.setText(query);
		// setText fires the box's watchers; the cursor then moves after the text.
		mQueryBox.setSelection(mQueryBox.length());
	}

	public void setSearchListener(QueryBox.ISearchListener listener) {
		mQueryBox.setSearchListener(listener);
	}

	public void addQueryWatcher(QueryBox.TextChangeWatcher watcher) {
		mQueryBox.addQueryWatcher(watcher);
	}

	public void setSearchFocusChangeListener(OnFocusChangeListener listener) {
		mQueryBox.setOnFocusChangeListener(listener);
	}

	public void considerHideInput() {
		mQueryBox.considerHideInput();
	}
}
