/*
 * Clips the image to a rounded rectangle over the whole view, with every corner at 6 dp, using one
 * radius pair instead of a per-corner array.
 */
package com.dalvadex.popular.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形的 ImageView (圆角 6dp)
 */
public class RoundRectCornerImageView extends ImageView {
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundRectCornerImageView(Context context) {
		super(context);
	}

	public RoundRectCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius in pixels is 6 dp times density, for example 12 px at density 2.
		float r = 6 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		// Saving before the clip and restoring after drawing keeps the clip to this view's own
		// image.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
