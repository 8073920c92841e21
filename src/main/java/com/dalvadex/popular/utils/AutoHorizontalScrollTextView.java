/*
 * A TextView whose marquee keeps running without real focus.
 */
package com.dalvadex.popular.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动横向滚动的标题: 一直当作有焦点, 跑马灯不停
 */
public class AutoHorizontalScrollTextView extends TextView {

	public AutoHorizontalScrollTextView(Context context) {
		super(context);
	}

	public AutoHorizontalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHorizontalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A TextView animates its marquee only while focused or selected, so always reporting focus
	 * keeps it moving. The layout still needs single-line text with marquee ellipsizing.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
