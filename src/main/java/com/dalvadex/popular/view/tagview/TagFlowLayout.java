/*
 * Lays children out in rows from left to right and starts a new row when the next child would pass
 * the right padding, with a 6 dp gap between children and between rows. Children come from a
 * BaseAdapter. setAdapter registers a data set observer, and both setAdapter and each onChanged
 * rebuild every child through fill. onMeasure and onLayout use the same wrapping test, so the rows
 * that are measured match the rows that are laid out.
 */
package com.dalvadex.popular.view.tagview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 流式标签布局: 把 adapter 的每个 view 从左到右排开, 一行放不下就换行
 */
public class TagFlowLayout extends ViewGroup {
    private BaseAdapter adapter;
    /**
     * Gap in pixels: 6 dp, so 18 px at density 3. It is used both across a row and between rows.
     */
    private final int spacing;
    /**
     * Rebuilds the children each time the adapter reports a change.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregisters from the old adapter so its later changes no longer rebuild this layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        // Every child is removed and built again with a null convertView, so no view carries over
        // between refreshes.
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(i, null, this));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // lineWidth is where the next child would start, and height adds up the rows already
        // finished.
        int lineWidth = getPaddingLeft(), lineHeight = 0, height = getPaddingTop(), width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // Wraps when the child would pass the right padding, but never for the first child of
            // a row, so a child wider than the layout gets a row of its own. Example with max 300,
            // no padding and spacing 12: children of 100 and 150 leave lineWidth at 274, and a
            // third child of 50 gives 324 > 300, so it wraps.
            if (bounded && lineWidth + cw + getPaddingRight() > maxWidth && lineWidth > getPaddingLeft()) {
                height += lineHeight + spacing;
                lineWidth = getPaddingLeft();
                lineHeight = 0;
            }
            lineWidth += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
            // Taking off the trailing spacing gives the row's real right edge plus right padding;
            // width keeps the widest row.
            width = Math.max(width, lineWidth - spacing + getPaddingRight());
        }
        // Adds the last row's height. With no visible children this is just the top and bottom
        // padding.
        height += lineHeight + getPaddingBottom();
        // resolveSize fits the wanted size to the parent's spec: it is capped under AT_MOST and
        // replaced under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right limit in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // The same test as onMeasure, with maxRight in place of the width minus the right
            // padding.
            if (x + cw > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Each child gets its measured size at the top of its row; shorter children are not
            // centred vertically.
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
