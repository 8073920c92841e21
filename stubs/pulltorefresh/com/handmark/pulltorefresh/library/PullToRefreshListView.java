// Stand-in for handmark's Android-PullToRefresh PullToRefreshListView: wraps a real ListView (built from
// the same layout attributes, id android.R.id.list) and forwards adapter and scroll listener to it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int n = lv.getChildCount();
		return n == 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Set straight on the wrapped ListView, replacing any listener there; the library's
	 * adapter-view base instead keeps its own scroll listener on the list and passes each scroll
	 * on to the one given here.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
