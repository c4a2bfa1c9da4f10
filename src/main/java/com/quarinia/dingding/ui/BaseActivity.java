/*
 * Activity base that builds a vertical root with the shared title bar above the subclass layout.
 * It routes the left button to onLeftClick, falling back to back, and the right button to
 * onRightClick, and it mirrors the activity title into the bar. Subclasses do their setup in
 * localOnCreate.
 */
package com.quarinia.dingding.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.widget.TitleButton;

/**
 * 不用Fragment的页面的基类：和BaseFragment一样的标题栏，内容放在标题栏下面。
 */
public abstract class BaseActivity extends BaseFragmentActivity {

	private TitleButton mLeftButton;
	private TitleButton mRightButton;
	private TextView mTitleView;

	protected abstract void localOnCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after the superclass onCreate; subclasses call setContentView here, and the
		// title bar buttons exist only after that call.
		localOnCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(LinearLayout.VERTICAL);
		ViewGroup titleBar = (ViewGroup) getLayoutInflater().inflate(R.layout.title_bar_base, rootView, false);
		rootView.addView(titleBar);
		// With attachToRoot set to true, the subclass layout is added under the title bar inside
		// the same vertical root.
		getLayoutInflater().inflate(layoutResID, rootView, true);
		super.setContentView(rootView);
		// The buttons are looked up only at this point, so setLeft, setRight and getRightButton
		// work only after setContentView.
		mLeftButton = (TitleButton) titleBar.findViewById(R.id.btn_left_base);
		mRightButton = (TitleButton) titleBar.findViewById(R.id.btn_right_base);
		mTitleView = (TextView) titleBar.findViewById(R.id.txt_title_base);
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!onLeftClick(v)) {
					onBackPressed();
				}
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// setTitle can run before setContentView, so the null check skips the bar until it exists.
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * 左按钮点击，返回false时按返回键处理
	 */
	protected boolean onLeftClick(View view) {
		return false;
	}

	protected void onRightClick(View view) {
	}

	protected void closeInput() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void setLeft(String text) {
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setText(text);
	}

	public void setRight(String text) {
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(text);
	}

	public TitleButton getRightButton() {
		return mRightButton;
	}
}
