/*
 * A seek bar that draws a label set by the caller above its thumb. The constructor widens the top
 * padding by one line of text, and onDraw places the label at the thumb's horizontal position
 * inside that space.
 */
package com.quarinia.dingding.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 在滑块上方显示文字（如当前值）的拖动条
 */
public class ClmSeekBar extends SeekBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText;

	public ClmSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xFF333333);
		// 为文字在上方留出一行
		setPadding(getPaddingLeft(), getPaddingTop() + (int) mPaint.getFontSpacing(),
				getPaddingRight(), getPaddingBottom());
	}

	public void setSeekBarText(String text) {
		mText = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mText != null) {
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Example: with padding 10 on each side, a width of 220 and progress 50 of 100, x = 10
			// + 200 × 0.5 = 110. A max of 0 puts the label at the left edge and avoids dividing by
			// zero.
			float x = getPaddingLeft() + (getMax() == 0 ? 0 : width * getProgress() / (float) getMax());
			// The baseline sits one descent above the top padding, so the text fits inside the
			// added line.
			canvas.drawText(mText, x, getPaddingTop() - mPaint.descent(), mPaint);
		}
	}
}
