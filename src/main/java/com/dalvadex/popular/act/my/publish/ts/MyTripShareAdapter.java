/*
 * Lists the user's own trip shares, using TourPeerExtAdapter.bindShare to fill each row. Rows hide
 * the state, top and comment views of the shared layout. Each row's delete button calls the
 * activity's showDelDialog with the message and its position. The public pics list and picIdexMap
 * are passed to bindShare for every row.
 */
package com.dalvadex.popular.act.my.publish.ts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.discovery.peerextend.TourPeerExtAdapter;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.picwall.PicWall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发布的行程分享: 内容、图片、收到的评论, 可以删除
 */
public class MyTripShareAdapter extends BaseAdapter {
	private MyApp mApp;
	private MyTripShareAct act;
	private List<GMsg> msgs;
	/** 列表里全部分享的图片 (图片墙用), 由 act 维护 */
	public List<PicWall> pics = new ArrayList<PicWall>();
	public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

	public MyTripShareAdapter(MyApp mApp, MyTripShareAct act, List<GMsg> msgs) {
		this.mApp = mApp;
		this.act = act;
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.item_trip_share, parent, false);
			// Hidden once at inflation. Recycled rows stay hidden because nothing here shows these
			// views again.
			convertView.findViewById(R.id.tv_state).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_top).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_cmt).setVisibility(View.GONE);
		}
		final GMsg msg = msgs.get(position);
		TourPeerExtAdapter.bindShare(act, convertView, msg, pics, picIdexMap);
		// Set on every bind, so a recycled row deletes the message now at this position, not the
		// one it first showed.
		convertView.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.showDelDialog(msg, position);
			}
		});
		return convertView;
	}
}
