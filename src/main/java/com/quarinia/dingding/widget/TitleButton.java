/*
 * A title-bar TextView that can show an icon to the left of its text.
 */
package com.quarinia.dingding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题栏按钮：文字，或文字左边的图标
 */
public class TitleButton extends TextView {

	public TitleButton(Context context) {
		super(context);
	}

	public TitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int resId) {
		// The icon keeps its intrinsic size; a resId of 0 clears the left drawable, and the other
		// three sides are always cleared.
		setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
}
