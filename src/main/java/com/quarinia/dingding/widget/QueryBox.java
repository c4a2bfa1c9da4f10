/*
 * A single-line EditText built in code. Its editor-action listener passes the current text to the
 * one search listener. Its text watcher passes every finished edit to all added watchers, in the
 * order they were added. SearchView wraps one and forwards its own methods to it.
 */
package com.quarinia.dingding.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索输入框：输入法的搜索键（或回车）发起搜索，文字变化时通知观察者
 */
public class QueryBox extends EditText {
	public interface ISearchListener {
		void onSearch(String text);
	}

	public interface TextChangeWatcher {
		void onTextChanged(String text);
	}

	private ISearchListener mSearchListener;
	private final List<TextChangeWatcher> mWatchers = new ArrayList<TextChangeWatcher>();

	public QueryBox(Context context) {
		super(context);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Catches the soft keyboard's search action or a hardware Enter press; only the
				// key-down counts, so one press searches once.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (mSearchListener != null) {
						mSearchListener.onSearch(getText().toString());
					}
					// Marks the action handled even when no search listener is set.
					return true;
				}
				return false;
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs for edits made in code, such as setText from SearchView.setQuery.
				for (TextChangeWatcher watcher : mWatchers) {
					watcher.onTextChanged(s.toString());
				}
			}
		});
	}

	public void setSearchListener(ISearchListener listener) {
		mSearchListener = listener;
	}

	public void addQueryWatcher(TextChangeWatcher watcher) {
		// Watchers are never removed, and one added twice is called twice.
		mWatchers.add(watcher);
	}

	/** 收起输入法 */
	public void considerHideInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of the window this field is attached to.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
