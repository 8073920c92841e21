/*
 * Turns touches on a TextView's ClickableSpan into clicks only for short presses. A down on a span
 * records the time and selects the span's text. The next up on a span fires its onClick only if it
 * came before the system long-press timeout, and then the selection is cleared. One shared
 * instance comes from getInstance.
 */
package com.dalvadex.popular.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文字里的可点击部分: 短按触发点击, 长按不触发 (留给 TextView 的长按事件)
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
	/**
	 * Created by the first getInstance call and shared after that.
	 */
	private static LinkMovementClickMethod sInstance;
	private long downTime;

	public static LinkMovementClickMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LinkMovementClickMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		// Moves and cancels are not handled here and return false.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Removes padding and adds scroll, so the point is in the layout's own coordinates before
		// the character offset is looked up.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		// A touch outside every span drops any selection and returns false, so the TextView
		// handles it, including its long press.
		if (links.length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		} else {
			// With a 500 ms timeout, an up 300 ms after the down clicks the span and one 700 ms
			// after does not.
			if (System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
				links[0].onClick(widget);
			}
			Selection.removeSelection(buffer);
		}
		return true;
	}
}
