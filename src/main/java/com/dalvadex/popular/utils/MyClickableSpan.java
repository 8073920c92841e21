/*
 * Subclasses supply onClick; drawing here only turns off the underline and sets no colour.
 */
package com.dalvadex.popular.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字: 不带下划线, 颜色由调用方的 ForegroundColorSpan 决定
 */
public abstract class MyClickableSpan extends ClickableSpan {
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
