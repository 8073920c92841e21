/*
 * Inherits MyGridView's measuring that shows every cell, with only the one- and two-argument
 * constructors.
 */
package com.dalvadex.popular.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 推荐行里的九宫格图片: 高度撑开显示全部格子
 */
public class MyRcmtGridView extends MyGridView {
	public MyRcmtGridView(Context context) {
		super(context);
	}

	public MyRcmtGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
