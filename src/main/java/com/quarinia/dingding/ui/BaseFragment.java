/*
 * Builds the fragment's view itself: a vertical root holding the title bar, followed by whatever
 * the subclass adds through setContentView inside localOnCreate. On start, and whenever it is
 * shown again, it registers itself with the host through BackHandledInterface so the host can pass
 * the back key to it first. It also offers Activity-like helpers such as findViewById, getIntent
 * and closeInput, built on the root view and the arguments.
 */
package com.quarinia.dingding.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.widget.TitleButton;

/**
 * 所有页面Fragment的基类：自带标题栏（左按钮、标题、进度、右按钮），内容由setContentView放在标题栏下面。
 * 宿主必须是BaseFragmentActivity。
 */
public abstract class BaseFragment extends Fragment {

	private LayoutInflater mInflater;
	private LinearLayout mRootView;
	private ViewGroup mTitleBar;
	private TitleButton mLeftButton;
	private TitleButton mRightButton;
	private TextView mTitleView;
	private View mTitleProgress;

	/**
	 * 在onCreateView中调用，子类在这里setContentView并初始化
	 */
	protected abstract void localOnCreate(Bundle savedInstanceState);

	/**
	 * 返回键先交给当前Fragment，返回true表示已处理
	 */
	protected abstract boolean onBackPressed();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so that setContentView can inflate later layouts into the same root.
		mInflater = inflater;
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = (ViewGroup) inflater.inflate(R.layout.title_bar_base, mRootView, false);
		mRootView.addView(mTitleBar);
		mLeftButton = (TitleButton) mTitleBar.findViewById(R.id.btn_left_base);
		mRightButton = (TitleButton) mTitleBar.findViewById(R.id.btn_right_base);
		mTitleView = (TextView) mTitleBar.findViewById(R.id.txt_title_base);
		// Looked up without a cast; setTitleProgressVisibility checks it for null before use.
		mTitleProgress = mTitleBar.findViewById(R.id.progress_title_base);
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!onLeftClick(v)) {
					// Falls back to the host activity's back handling when the subclass does not
					// consume the click.
					getContext().onBackPressed();
				}
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
		// Runs after the title bar is built, so subclasses can set the title and buttons here, and
		// the views they add go below the bar.
		localOnCreate(savedInstanceState);
		return mRootView;
	}

	@Override
	public void onStart() {
		// The host must implement BackHandledInterface, or the cast throws.
		super.onStart();
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 返回栈弹出后重新显示的Fragment重新接管返回键
		if (!hidden) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

	private BaseFragmentActivity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
		mActivity = (BaseFragmentActivity) context;
	}

	/**
	 * 宿主Activity；Fragment被移除后仍是原来的宿主
	 */
	@Override
	public BaseFragmentActivity getContext() {
		return mActivity;
	}

	protected void setContentView(int layoutResID) {
		// Each call appends one more layout below whatever the root already holds.
		mInflater.inflate(layoutResID, mRootView, true);
	}

	protected View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	/**
	 * 以arguments为extras的Intent，用来读取传入的参数、带回结果
	 */
	protected Intent getIntent() {
		// Builds a new Intent on every call, so extras put on it are not kept between calls.
		Intent intent = new Intent();
		if (getArguments() != null) {
			intent.putExtras(getArguments());
		}
		return intent;
	}

	/**
	 * 左按钮点击，返回false时按返回键处理
	 */
	protected boolean onLeftClick(View view) {
		return false;
	}

	protected void onRightClick(View view) {
	}

	/**
	 * 关闭软键盘
	 */
	protected void closeInput() {
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void setTitle(int resId) {
		// Like the other title bar setters, this works only after onCreateView has run; before
		// that the views are null.
		mTitleView.setText(resId);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setLeft(int resId) {
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setText(resId);
	}

	public void setLeft(String text) {
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setText(text);
	}

	public void setRight(int resId) {
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(resId);
	}

	public void setRight(String text) {
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setText(text);
	}

	public TitleButton getLeftButton() {
		return mLeftButton;
	}

	public TitleButton getRightButton() {
		return mRightButton;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public ViewGroup getTitleBarView() {
		return mTitleBar;
	}

	public void setTitleProgressVisibility(boolean enable) {
		if (mTitleProgress != null) {
			mTitleProgress.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
}
