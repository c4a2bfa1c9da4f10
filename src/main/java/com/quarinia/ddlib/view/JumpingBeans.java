/*
 * Animates selected characters of a TextView by giving each one its own JumpingSpan and an
 * endlessly repeating ValueAnimator. Each frame sets that span's baseline shift and redraws the
 * TextView. A detach listener cancels every animator, and attaching the view again does not
 * restart them. makeTextJump must be called before build.
 */
package com.quarinia.ddlib.view;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 跳动的文字：TextView 中选定的每个字依次上跳再落下，循环不止，直到 TextView 离开窗口
 */
public final class JumpingBeans {
	/** 一轮的时长；各字依次错开起跳，错开的起点分布在前半轮 */
	private static final int LOOP_MS = 1300;

	public static class Builder {
		private TextView mTextView;
		private int mStart;
		private int mEnd;

		/**
		 * 让 textView 中 [start, end) 的字跳动
		 */
		public Builder makeTextJump(TextView textView, int start, int end) {
			mTextView = textView;
			mStart = start;
			mEnd = end;
			return this;
		}

		public JumpingBeans build() {
			SpannableStringBuilder text = new SpannableStringBuilder(mTextView.getText());
			// end must not be less than start, because a negative count makes the array allocation
			// throw; a zero count adds no spans.
			int count = mEnd - mStart;
			final ValueAnimator[] animators = new ValueAnimator[count];
			for (int i = 0; i < count; i++) {
				JumpingSpan span = new JumpingSpan(mTextView);
				text.setSpan(span, mStart + i, mStart + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Start delays spread across the first half of a loop. With count 3 and integer
				// division the delays are 0, 216 and 433 ms.
				animators[i] = span.animate(LOOP_MS / 2 * i / count);
			}
			mTextView.setText(text);
			mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					for (ValueAnimator animator : animators) {
						animator.cancel();
					}
				}
			});
			return new JumpingBeans();
		}
	}

	private JumpingBeans() {
	}

	private static class JumpingSpan extends SuperscriptSpan implements
			ValueAnimator.AnimatorUpdateListener {
		private final TextView mTextView;
		private int mShift;

		JumpingSpan(TextView textView) {
			mTextView = textView;
		}

		ValueAnimator animate(int delay) {
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(LOOP_MS);
			animator.setStartDelay(delay);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(this);
			animator.start();
			return animator;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float t = (Float) animation.getAnimatedValue();
			// 前四分之一轮跳起并落回，其余时间停在原处
			mShift = t < 0.25f ? (int) (-mTextView.getTextSize() / 4 * Math.sin(Math.PI * t * 4)) : 0;
			mTextView.invalidate();
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			// super is not called, so the animated shift replaces the usual superscript offset.
			tp.baselineShift += mShift;
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += mShift;
		}
	}
}
