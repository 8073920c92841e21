// Stand-in for handmark's Android-PullToRefresh PullToRefreshBase: a small working replacement. It wraps
// the refreshable view under a header and a footer label; dragging down at the top (or up at the end)
// past a threshold, or setRefreshing(), starts a refresh that calls the listener; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean permitsPullFromStart() { return this == PULL_FROM_START || this == BOTH; }

		boolean permitsPullFromEnd() { return this == PULL_FROM_END || this == BOTH; }
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header, footer;
	private final float threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing, headerShown;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView label(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 20, 0, 20);
		t.setText("Loading...");
		t.setVisibility(GONE);
		return t;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() { return refreshableView; }

	public final Mode getMode() { return mode; }

	public final void setMode(Mode mode) { this.mode = mode; }

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
		this.listener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
		this.listener = null;
	}

	public final boolean isRefreshing() { return refreshing; }

	/** True while a refresh pulled from the start (the header) runs. */
	public final boolean isHeaderShown() { return refreshing && headerShown; }

	/** Starts a refresh from the start, as a pull down would. */
	public final void setRefreshing() {
		startRefresh(true);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private void startRefresh(boolean fromStart) {
		if (refreshing) return;
		refreshing = true;
		headerShown = fromStart;
		(fromStart ? header : footer).setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		} else if (listener2 != null) {
			if (fromStart) listener2.onPullDownToRefresh(this);
			else listener2.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing) return false;
		float dy = ev.getY() - downY;
		return (dy > threshold && mode.permitsPullFromStart() && isReadyForPullStart())
				|| (-dy > threshold && mode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP && !refreshing) {
			float dy = ev.getY() - downY;
			if (dy > threshold && mode.permitsPullFromStart()) startRefresh(true);
			else if (-dy > threshold && mode.permitsPullFromEnd()) startRefresh(false);
		}
		return action != MotionEvent.ACTION_CANCEL;
	}
}
