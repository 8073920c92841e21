/*
 * Binds shared GMsg posts to item_trip_share rows and sends row actions back to TourPeerExtAct:
 * pinning, commenting, deleting a comment and counting posts still being sent. Static bindShare
 * fills the common part of a row (avatar, name, text, images, time, replies) with any Context;
 * getView then adds the state line and owner-only controls. pics and picIdexMap are passed to
 * every row's image grid adapter.
 */
package com.dalvadex.popular.act.discovery.peerextend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同行者拓展的分享列表: 内容、图片、评论; 自己的分享可以置顶, 发送中的显示"发送中"
 */
public class TourPeerExtAdapter extends BaseAdapter {
	private MyApp mApp;
	private TourPeerExtAct act;
	private List<GMsg> msgs;
	/** 列表里全部分享的图片 (图片墙用), 由 act 维护 */
	public List<PicWall> pics = new ArrayList<PicWall>();
	public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

	public TourPeerExtAdapter(MyApp mApp, TourPeerExtAct act, List<GMsg> msgs) {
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
		}
		final GMsg msg = msgs.get(position);
		// The shared fields are bound first; the lines below only add what this list needs.
		bindShare(act, convertView, msg, pics, picIdexMap);
		TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		TextView tv_top = (TextView) convertView.findViewById(R.id.tv_top);
		TextView tv_cmt = (TextView) convertView.findViewById(R.id.tv_cmt);
		// The delete button from the shared layout is always hidden here.
		convertView.findViewById(R.id.tv_del).setVisibility(View.GONE);
		// A committing post shows the sending label and reports its tmpid to act on every bind;
		// otherwise rank 1 shows the pinned label and any other rank clears the text.
		if (msg.isCommitting()) {
			tv_state.setText(R.string.trips_lb_sending);
			act.addLoadCount(msg.getTmpid());
		} else {
			tv_state.setText(msg.getRank() == 1 ? act.getString(R.string.trips_lb_on_top) : "");
		}
		// A post counts as sent once it has a server gmid; unsent posts get neither the comment
		// nor the pin button.
		boolean sent = !StringUtils.isEmpty(msg.getGmid());
		tv_cmt.setVisibility(sent ? View.VISIBLE : View.GONE);
		// Pin shows only for the current user's sent posts not already at rank 1; a null oid hides
		// it.
		tv_top.setVisibility(sent && msg.getRank() != 1 && msg.getOid() != null
				&& msg.getOid().equals(LoginDao.getOpenId(mApp.db)) ? View.VISIBLE : View.GONE);
		tv_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.changToTop(msg);
			}
		});
		View.OnClickListener cmt = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// act receives the row position, the tapped view and that view's top y on screen,
				// for example 900 for a button whose top is at 900 px.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				act.inputCmt(position, v, location[1]);
			}
		};
		tv_cmt.setOnClickListener(cmt);
		// 点评论接着回复, 长按自己的评论删除
		LinearLayout ll_replys = (LinearLayout) convertView.findViewById(R.id.ll_replys);
		String me = LoginDao.getOpenId(mApp.db);
		// Child i matches reply i because bindShare has just rebuilt ll_replys with one row per
		// reply, in order; tapping a reply reuses the comment listener.
		for (int i = 0; i < ll_replys.getChildCount(); i++) {
			final TsRp rp = msg.getRps().get(i);
			final int index = i;
			View row = ll_replys.getChildAt(i);
			row.setOnClickListener(cmt);
			// Only the current user's replies get a long-click, which asks act to delete reply
			// index of this post; other rows get none.
			row.setOnLongClickListener(rp.getOid() != null && rp.getOid().equals(me) ? new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.showDelDialog(rp, position, index);
					return true;
				}
			} : null);
		}
		return convertView;
	}

	/** 一条分享的头像、名字、内容、图片、时间和评论 (item_trip_share), 我的分享列表也用 */
	public static void bindShare(final Context ctx, View row, final GMsg msg, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		// When TripShare returns null for the body, an empty TripShare is used, so the row still
		// binds with no text or images.
		TripShare ts = TripShare.fromJson(msg.getMsg());
		if (ts == null) {
			ts = new TripShare();
		}
		ImageView iv_head = (ImageView) row.findViewById(R.id.iv_head);
		if (!StringUtils.isEmpty(msg.getImg())) {
			ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()), iv_head, ImageUtil.getHeadOptionsInstance());
		} else {
			iv_head.setImageResource(R.drawable.head_no);
		}
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.startActivity(new Intent(ctx, FriendInfoAct.class).putExtra("oid", msg.getOid()));
			}
		});
		((TextView) row.findViewById(R.id.tv_name)).setText(msg.getNm());
		TextView tv_con = (TextView) row.findViewById(R.id.tv_con);
		tv_con.setText(ts.getCon());
		tv_con.setVisibility(StringUtils.isEmpty(ts.getCon()) ? View.GONE : View.VISIBLE);
		List<String> imgs = new ArrayList<String>();
		if (ts.getImgs() != null && !ts.getImgs().isEmpty()) {
			imgs.addAll(ts.getImgs());
		} else if (ts.getPaths() != null) {
			for (String p : ts.getPaths()) {
				imgs.add("file://" + p);
			}
		}
		MyGridView gv_photo = (MyGridView) row.findViewById(R.id.gv_photo);
		gv_photo.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
		// A new grid adapter is set on every bind, so a recycled row never shows the previous
		// post's images.
		gv_photo.setAdapter(new TripImageGridAdapter(ctx, msg, imgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "TYPE_SHARE"));
		((TextView) row.findViewById(R.id.tv_time)).setText(msg.getLts() > 0
				? FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS) : "");
		LinearLayout ll_replys = (LinearLayout) row.findViewById(R.id.ll_replys);
		// Reply rows are removed and rebuilt on every bind because a recycled row still holds the
		// previous post's replies.
		ll_replys.removeAllViews();
		if (msg.getRps() != null) {
			for (TsRp rp : msg.getRps()) {
				// Each reply reads author, then the reply label and the target when there is one,
				// then a full-width colon and the text.
				View vReply = LayoutInflater.from(ctx).inflate(R.layout.list_item_comment_reply, ll_replys, false);
				((TextView) vReply.findViewById(R.id.tv_reply)).setText(rp.getMn()
						+ (StringUtils.isEmpty(rp.getMnRel()) ? "" : ctx.getString(R.string.lb_comment_reply) + rp.getMnRel()) + "：" + rp.getTxt());
				ll_replys.addView(vReply);
			}
		}
		// The reply area hides when there are no replies, including when the reply list is null.
		ll_replys.setVisibility(ll_replys.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
