/*
 * Shows SyLR groups as an icon and a name per row and forwards each tap to the IMyGroupListener
 * with the row position and the fixed action "click". The adapter does no navigation itself; the
 * listener decides what a tap means and resolves the position against the list it passed in.
 */
package com.dalvadex.popular.act.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的群列表, 点击交给 IMyGroupListener
 */
public class MyGroupAdapter extends BaseAdapter {

	public interface IMyGroupListener {
		void onItemClick(int position, String action);
	}

	private Context mContext;
	private List<SyLR> list;
	private IMyGroupListener listener;

	public MyGroupAdapter(Context mContext, List<SyLR> list, IMyGroupListener listener) {
		this.mContext = mContext;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Only the inflated layout is reused; its views are looked up again on every bind.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_my_group, null);
		}
		SyLR gp = list.get(position);
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		// Groups without an icon URL fall back to the default head drawable instead of a network
		// load.
		if (StringUtils.isEmpty(gp.getIco())) {
			iv_head.setImageResource(R.drawable.head_no_f);
		} else {
			ImageLoader.getInstance().displayImage(gp.getIco(), iv_head, ImageUtil.getHeadOptionsInstance());
		}
		((TextView) view.findViewById(R.id.tv_name)).setText(gp.getNm());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, taps do nothing.
				if (listener != null) {
					listener.onItemClick(position, "click");
				}
			}
		});
		return view;
	}
}
