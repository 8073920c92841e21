/*
 * Binds the recommended trips at the top of the follow page into a RecyclerView, each with a name
 * and a cover image. Each item view gets a fixed id chosen by position and the group number as its
 * tag. The fragment is the click listener, so FollowFmt can tell items apart by id and read the
 * group from the tag.
 */
package com.dalvadex.popular.act.follow.top;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.follow.FollowFmt;
import com.dalvadex.popular.model.group.top.SyLrTopItem;
import com.dalvadex.popular.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 关注页顶部的推荐行程: 每项的 id 为 tv_concern_left/middle/right, tag 为群号, 点击交给 FollowFmt.onClick
 */
public class SyTpAdapter extends RecyclerView.Adapter<SyTpAdapter.Holder> {
	/**
	 * Ids for the first three positions; every later position reuses the last one.
	 */
	private static final int[] IDS = {R.id.tv_concern_left, R.id.tv_concern_middle, R.id.tv_concern_right};
	private FollowFmt fmt;
	private List<SyLrTopItem> list;

	public SyTpAdapter(FollowFmt fmt, List<SyLrTopItem> list) {
		this.fmt = fmt;
		this.list = list;
	}

	static class Holder extends RecyclerView.ViewHolder {
		ImageView iv_img;
		TextView tv_name;

		Holder(View v) {
			super(v);
			iv_img = (ImageView) v.findViewById(R.id.iv_img);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sy_top_trip, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		SyLrTopItem item = list.get(position);
		holder.tv_name.setText(item.getNm());
		// Only the first image is used as the cover. A null or empty image list shows a
		// placeholder drawable instead.
		if (item.getImgs() != null && item.getImgs().size() > 0) {
			ImageLoader.getInstance().displayImage(item.getImgs().get(0), holder.iv_img, ImageUtil.getImageSyOptionsInstance());
		} else {
			holder.iv_img.setImageResource(R.drawable.empty_live);
		}
		// Math.min keeps the index in range: position 0 gets left, 1 gets middle, and 2 or above
		// gets right.
		holder.itemView.setId(IDS[Math.min(position, IDS.length - 1)]);
		holder.itemView.setTag(item.getGno());
		holder.itemView.setOnClickListener(fmt);
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}
}
