/*
 * Clips the ImageView's normal drawing to a circle centred in the view, with a radius of half the
 * shorter side. A 200 by 100 view draws inside a circle at (100, 50) with radius 50.
 */
package com.quarinia.ddlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：只画出视图中间最大的圆内的部分
 */
public class CircleImageView extends ImageView {
	private final Path mClip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4.3 以前硬件加速不支持 clipPath
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn later on this canvas.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
