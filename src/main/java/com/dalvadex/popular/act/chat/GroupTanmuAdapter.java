/*
 * Shows each TanMu in the list as one row with avatar, name and content, in the list's own order,
 * inflating item_group_tanmu for every holder. The list is kept by reference, so the caller
 * controls the order and has to notify the adapter after changing it.
 */
package com.dalvadex.popular.act.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.tanmu.TanMu;
import com.dalvadex.popular.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间聊天上方滚动的弹幕, 新的在最前
 */
public class GroupTanmuAdapter extends RecyclerView.Adapter<GroupTanmuAdapter.TanMuHolder> {
	private MyApp mApp;
	private Context mContext;
	private List<TanMu> tanMus;

	public GroupTanmuAdapter(MyApp mApp, Context mContext, List<TanMu> tanMus) {
		this.mApp = mApp;
		this.mContext = mContext;
		this.tanMus = tanMus;
	}

	@Override
	public TanMuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is only one view type, so every holder uses the same layout; attachToRoot is false
		// because RecyclerView attaches the row itself.
		return new TanMuHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_tanmu, parent, false));
	}

	@Override
	public void onBindViewHolder(TanMuHolder holder, int position) {
		TanMu tm = tanMus.get(position);
		holder.tv_tanmu_nm.setText(tm.getNm());
		holder.tv_tanmu_con.setText(tm.getCon());
		// The avatar goes through the shared ImageLoader with the head options, which also rebinds
		// the recycled ImageView to the new URL.
		ImageLoader.getInstance().displayImage(tm.getImg(), holder.iv_tanmu_head, ImageUtil.getHeadOptionsInstance());
	}

	@Override
	public int getItemCount() {
		// A null list means no rows.
		return tanMus == null ? 0 : tanMus.size();
	}

	static class TanMuHolder extends RecyclerView.ViewHolder {
		ImageView iv_tanmu_head;
		TextView tv_tanmu_nm;
		TextView tv_tanmu_con;

		TanMuHolder(View itemView) {
			super(itemView);
			iv_tanmu_head = (ImageView) itemView.findViewById(R.id.iv_tanmu_head);
			tv_tanmu_nm = (TextView) itemView.findViewById(R.id.tv_tanmu_nm);
			tv_tanmu_con = (TextView) itemView.findViewById(R.id.tv_tanmu_con);
		}
	}
}
