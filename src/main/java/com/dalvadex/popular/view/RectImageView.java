/*
 * An ImageView whose bounds can follow the drawable's aspect ratio.
 */
package com.dalvadex.popular.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 直角的图片: 按图片的宽高比定高度
 */
public class RectImageView extends ImageView {

	public RectImageView(Context context) {
		super(context);
	}

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor turns on adjustViewBounds; the other two keep ImageView's default.
		setAdjustViewBounds(true);
	}
}
