// Stand-in for gmariotti's recyclerview-animations SlideInLeftAnimatorAdapter: a RecyclerView.Adapter
// wrapper that delegates to the wrapped adapter (its change notices included) and slides each item
// in from the left the first time it is bound.
package it.gmariotti.recyclerview.adapter;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SlideInLeftAnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
	private final RecyclerView.Adapter<T> mAdapter;
	private final RecyclerView mRecyclerView;
	private int mLastAnimated = -1;

	public SlideInLeftAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
		mAdapter = adapter;
		mRecyclerView = recyclerView;
		setHasStableIds(adapter.hasStableIds());
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int start, int count) {
				notifyItemRangeChanged(start, count);
			}

			@Override
			public void onItemRangeChanged(int start, int count, Object payload) {
				notifyItemRangeChanged(start, count, payload);
			}

			@Override
			public void onItemRangeInserted(int start, int count) {
				notifyItemRangeInserted(start, count);
			}

			@Override
			public void onItemRangeRemoved(int start, int count) {
				notifyItemRangeRemoved(start, count);
			}

			@Override
			public void onItemRangeMoved(int from, int to, int count) {
				for (int i = 0; i < count; i++) notifyItemMoved(from + i, to + i);
			}
		});
	}

	@Override
	public T onCreateViewHolder(ViewGroup parent, int viewType) {
		return mAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(T holder, int position) {
		mAdapter.onBindViewHolder(holder, position);
		if (position > mLastAnimated) {
			mLastAnimated = position;
			View v = holder.itemView;
			int width = mRecyclerView.getLayoutManager() != null ? mRecyclerView.getLayoutManager().getWidth() : mRecyclerView.getWidth();
			ObjectAnimator.ofFloat(v, "translationX", -width, 0).setDuration(300).start();
		}
	}

	@Override
	public int getItemCount() {
		return mAdapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		return mAdapter.getItemId(position);
	}

	@Override
	public void onViewRecycled(T holder) {
		mAdapter.onViewRecycled(holder);
	}
}
