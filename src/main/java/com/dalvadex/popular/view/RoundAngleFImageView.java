/*
 * Clips the image to a rounded rectangle the size of the view, with a 6 dp radius. radii sets the
 * radius of each corner, so a subclass can round only some corners by overriding it.
 */
package com.dalvadex.popular.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 四个角都是圆角的图片 (头像, 广告)
 */
public class RoundAngleFImageView extends ImageView {
	/**
	 * Reused on every draw and reset before each use.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleFImageView(Context context) {
		super(context);
	}

	public RoundAngleFImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleFImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 每个角的半径 {左上, 右上, 右下, 左下} */
	protected float[] radii(float r) {
		// Each corner takes an x and a y radius, so there are eight values; equal pairs give round
		// arcs.
		return new float[]{r, r, r, r, r, r, r, r};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Converts 6 dp to pixels, for example 18 px at density 3.
		float r = 6 * getResources().getDisplayMetrics().density;
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radii(r), Path.Direction.CW);
		// The save and restore around the clip keep it from touching later drawing on the same
		// canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
