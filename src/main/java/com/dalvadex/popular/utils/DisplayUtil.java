/*
 * Converts dp values to pixels.
 */
package com.dalvadex.popular.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 rounds to nearest: 10.5 dp at density 3 gives 32.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
