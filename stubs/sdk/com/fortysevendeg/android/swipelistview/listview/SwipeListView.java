/*
 * Stand-in for the SwipeListView library's SwipeListView: a ListView whose rows slide left to
 * show what lies under them. A row's front view is its last child (the one drawn on top); a row
 * without children slides whole. Swiping left past half the way opens a row (front moved left
 * until offsetLeft pixels of it stay in view), swiping right closes it; one row is open at a
 * time. A click on a row is reported as onClickFrontView with its list position.
 */
package com.fortysevendeg.android.swipelistview.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private static final int SWIPE_MODE_NONE = 0;
	private static final int SWIPE_MODE_RIGHT = 2;
	private static final int SWIPE_ACTION_REVEAL = 0;

	private BaseSwipeListViewListener mListener;
	private int mSwipeMode = 1;
	private int mActionLeft = SWIPE_ACTION_REVEAL;
	private float mOffsetLeft;
	private long mAnimationTime;
	private final int mSlop;

	private int mOpened = INVALID_POSITION;
	private View mOpenedFront;

	private float mDownX, mDownY, mStartTx;
	private int mDownPos = INVALID_POSITION;
	private View mFront;
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/** 0 none, 1 both, 2 right, 3 left: rows open only by a left swipe, so 0 and 2 keep them shut. */
	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	/** Only 0 (reveal) opens a row on a left swipe. */
	public void setSwipeActionLeft(int action) {
		mActionLeft = action;
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	/** 0 takes the platform's short animation time. */
	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	/** Rows open by swiping only in this stand-in, so there is nothing to switch. */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					if (mListener != null) {
						mListener.onListChanged();
					}
				}
			});
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mListener != null) {
			mListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	public void closeOpenedItems() {
		if (mOpenedFront != null) {
			final int position = mOpened;
			View front = mOpenedFront;
			mOpened = INVALID_POSITION;
			mOpenedFront = null;
			slide(front, 0, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (mListener != null) {
						mListener.onClosed(position, false);
					}
				}
			});
		}
	}

	private void open(final int position, View front) {
		if (mOpenedFront != front) {
			closeOpenedItems();
		}
		mOpened = position;
		mOpenedFront = front;
		slide(front, -openDistance(front), new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mListener != null) {
					mListener.onOpened(position, false);
				}
			}
		});
	}

	private float openDistance(View front) {
		return Math.max(0, front.getWidth() - mOffsetLeft);
	}

	private void slide(View front, float x, AnimatorListenerAdapter end) {
		if (!front.isShown()) {
			// a row the list has recycled meanwhile does not animate: set it at once
			front.setTranslationX(x);
			if (end != null) {
				end.onAnimationEnd(null);
			}
			return;
		}
		long time = mAnimationTime > 0 ? mAnimationTime
				: getResources().getInteger(android.R.integer.config_shortAnimTime);
		front.animate().translationX(x).setDuration(time).setListener(end);
	}

	private View frontAt(int position) {
		if (position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return row;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPos = pointToPosition((int) mDownX, (int) mDownY);
			mFront = mSwipeMode == SWIPE_MODE_NONE || mSwipeMode == SWIPE_MODE_RIGHT
					|| mActionLeft != SWIPE_ACTION_REVEAL ? null : frontAt(mDownPos);
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping && mFront != null && Math.abs(dx) > mSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				mStartTx = mFront.getTranslationX();
				if (mListener != null) {
					if (mStartTx == 0) {
						mListener.onStartOpen(mDownPos, mActionLeft, false);
					} else {
						mListener.onStartClose(mDownPos, false);
					}
				}
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				float x = Math.max(-openDistance(mFront), Math.min(0, mStartTx + dx));
				mFront.setTranslationX(x);
				if (mListener != null) {
					mListener.onMove(mDownPos, x);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				if (-mFront.getTranslationX() > openDistance(mFront) / 2) {
					open(mDownPos, mFront);
				} else if (mFront == mOpenedFront) {
					closeOpenedItems();
				} else {
					slide(mFront, 0, null);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
