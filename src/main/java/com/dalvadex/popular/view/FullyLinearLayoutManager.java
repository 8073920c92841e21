/*
 * Measures a RecyclerView as the sum of all its items so it can sit inside another scrolling
 * container. Auto-measure is turned off so that RecyclerView calls this onMeasure. It measures
 * every item once, adds the sizes along the orientation, takes the largest across it, and then
 * fits the total to the parent's spec through pick.
 */
package com.dalvadex.popular.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包在 ListView / ScrollView 里的 RecyclerView 用: wrap_content 时按全部子项量出大小
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}

	public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		// Every item is fetched and measured, so the work grows with the item count; each view is
		// recycled right after it is measured.
		for (int i = 0; i < state.getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The child specs subtract the padding, and the child's margins are added back to its
			// measured size.
			child.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width),
					ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
			int w = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			int h = child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
			recycler.recycleView(child);
			// Horizontal layouts add widths and keep the tallest height; vertical layouts do the
			// reverse. For example, vertical items of 100 and 150 px with padding 10 + 10 want 270
			// px.
			if (getOrientation() == HORIZONTAL) {
				width += w;
				height = Math.max(height, h);
			} else {
				height += h;
				width = Math.max(width, w);
			}
		}
		setMeasuredDimension(pick(widthSpec, width + getPaddingLeft() + getPaddingRight()),
				pick(heightSpec, height + getPaddingTop() + getPaddingBottom()));
	}

	/**
	 * EXACTLY keeps the parent's size, and AT_MOST caps the wanted size, so 270 under AT_MOST 200
	 * gives 200. Any other mode returns the wanted size.
	 */
	private static int pick(int spec, int wanted) {
		int size = View.MeasureSpec.getSize(spec);
		switch (View.MeasureSpec.getMode(spec)) {
			case View.MeasureSpec.EXACTLY:
				return size;
			case View.MeasureSpec.AT_MOST:
				return Math.min(size, wanted);
			default:
				return wanted;
		}
	}
}
