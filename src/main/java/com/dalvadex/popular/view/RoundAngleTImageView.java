/*
 * Rounds only the top two corners by overriding radii; the parent's onDraw does the clipping.
 */
package com.dalvadex.popular.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有上面两个角是圆角的图片 (气泡顶部的地图图片)
 */
public class RoundAngleTImageView extends RoundAngleFImageView {

	public RoundAngleTImageView(Context context) {
		super(context);
	}

	public RoundAngleTImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleTImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected float[] radii(float r) {
		// The last four values are the bottom-right and bottom-left radii, set to zero so those
		// corners stay square.
		return new float[]{r, r, r, r, 0, 0, 0, 0};
	}
}
