/*
 * Watches global layouts of the activity's decor view. It reports to the listener whenever the gap
 * between the view's height and the bottom of the visible frame changes.
 */
package com.dalvadex.popular.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的显示和隐藏: 可见区域比根视图矮出的部分就是键盘高度
 */
public class SoftKeyboardUtil {

	public interface OnSoftKeyboardChangeListener {
		void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
	}

	public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// -1 matches no real height, so the first layout always reports.
			int previousKeyboardHeight = -1;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int keyboardHeight = decorView.getHeight() - rect.bottom;
				if (previousKeyboardHeight != keyboardHeight) {
					// The keyboard counts as visible when the gap exceeds a quarter of the view.
					// For example, a decor height of 1920 and a bottom of 1200 give 720 > 480,
					// which is true.
					listener.onSoftKeyBoardChange(keyboardHeight, keyboardHeight > decorView.getHeight() / 4);
				}
				previousKeyboardHeight = keyboardHeight;
			}
		});
	}
}
