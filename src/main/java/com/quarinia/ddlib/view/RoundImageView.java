/*
 * Clips the ImageView's normal drawing to a rectangle that covers the whole view, with its corners
 * rounded.
 */
package com.quarinia.ddlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：四角按视图短边的五分之一切成圆角
 */
public class RoundImageView extends ImageView {
	private final Path mClip = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4.3 以前硬件加速不支持 clipPath
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is recomputed on each draw, so size changes take effect. A 200 by 100 view
		// gets 100 / 5 = 20 px on each corner.
		float radius = Math.min(getWidth(), getHeight()) / 5f;
		mRect.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
