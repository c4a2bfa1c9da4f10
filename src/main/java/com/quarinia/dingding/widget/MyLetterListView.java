/*
 * A vertical strip of letters. onDraw splits the height into equal cells, one per letter, and
 * onTouchEvent maps the touch height to a cell, highlights it and reports its letter. mChoose
 * links the two: a touch sets it and drawing colours it.
 */
package com.quarinia.dingding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表旁的字母索引：字母自上而下均分高度，手指按下或滑到一个字母时回调
 */
public class MyLetterListView extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mLetters = new String[0];
	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index of the highlighted letter; -1 means none.
	 */
	private int mChoose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetters(String[] letters) {
		mLetters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLetters.length == 0) {
			return;
		}
		float cell = getHeight() / (float) mLetters.length;
		for (int i = 0; i < mLetters.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF3399FF : 0xFF666666);
			// Centres each glyph in its cell. Ascent is negative, so with a cell of 40, ascent -11
			// and descent 3, the baseline sits (40 + 11 - 3) / 2 = 24 below the cell's top.
			canvas.drawText(mLetters[i], getWidth() / 2f,
					cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 260, 26 letters and y 105 give 105 / 260 × 26 = 10.5, cut to 10. A y at
		// or past the bottom gives length or more, and with no letters the index is 0; both are
		// skipped below.
		int index = (int) (event.getY() / getHeight() * mLetters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reports only when the finger enters a new letter, so sliding within one cell fires
			// once.
			if (index != mChoose && index >= 0 && index < mLetters.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(mLetters[index]);
				}
				invalidate();
			}
			// Consuming the DOWN keeps the MOVE events coming.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling clears the highlight without calling the listener.
			mChoose = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
