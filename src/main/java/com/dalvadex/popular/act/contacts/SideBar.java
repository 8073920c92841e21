/*
 * Custom view that draws A to Z and "#" in equal-height cells and maps touch y positions to those
 * cells. While a finger is down it tracks the touched cell in choose, reports each newly entered
 * letter once to the listener and mirrors it in the optional TextView; lifting or cancelling
 * clears both. Every touch event triggers a redraw so the highlight follows the finger.
 */
package com.dalvadex.popular.act.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条: 按住或滑动时回调所在的字母, 并在中间的 TextView 上显示它
 */
public class SideBar extends View {
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.mTextDialog = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets height / 27; a 540 px tall bar gives 20 px cells.
		float cell = getHeight() / (float) LETTERS.length;
		// Text is 80% of a cell but capped at 12 dp, so tall bars don't get oversized letters.
		paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#2E7D32") : Color.parseColor("#666666"));
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits 80% down each cell; in the 540 px example "C" (index 2) draws at y
			// 56.
			canvas.drawText(LETTERS[i], x, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// y 100 on a 540 px bar gives 100 / 540 * 27 = 5, which is "F"; indices below 0 or past 26
		// are ignored by the range check below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Consuming every touch keeps the rest of the gesture coming to this view.
		return true;
	}
}
