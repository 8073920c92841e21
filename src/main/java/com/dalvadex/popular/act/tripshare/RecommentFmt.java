/*
 * Shows recommended shares stored locally, with their comments, in a RecyclerView and keeps them
 * current. ScanAndPullRecommentDataService fetches new data into the database, and showData
 * reloads msgs from MsgDao and attaches each message's replies. loadReplys posts each message's id
 * and last-reply time, and rpHandler stores the new replies, advances those times and calls
 * showData again. Local broadcasts drive the cycle: PULL_NEW_DATA starts a fetch, and the other
 * two actions reload and then fetch replies. The static dialog and audio helpers take a Context so
 * other screens can reuse them, and RecommentAdapter picks one of three row types per message.
 */
package com.dalvadex.popular.act.tripshare;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.discovery.peerextend.TourPeerExtAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.MsgRpDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.model.msg.TsRpResp;
import com.dalvadex.popular.service.ScanAndPullRecommentDataService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐: ScanAndPullRecommentDataService 存下的推荐分享 (rank 大的在前), 地点、图文、视频各用自己的行.
 * 下拉或进了直播间 (ACTION_TRIP_SHARE_PULL_NEW_DATA) 时拉新的推荐, 存好后 (..._RFRESH) 重新显示;
 * 我的行程分享里删了一条 (ACTION_MINE_TRIPSHARE_DELETE, 本地已删) 时也重新显示. 顶上一行进同行者计划 (TourPeerExtAct)
 */
public class RecommentFmt extends BaseFmt {
	private SwipeRefreshLayout srl_recomment;
	/**
	 * Shared with the adapter and row callbacks, which pass positions into it; showData clears and
	 * refills it in place and then notifies the adapter.
	 */
	private List<GMsg> msgs = new ArrayList<GMsg>();
	private RecommentAdapter adapter;
	private LocalReceive localReceive;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fmt_recomment, container, false);
		srl_recomment = (SwipeRefreshLayout) view.findViewById(R.id.srl_recomment);
		RecyclerView rv_recomment = (RecyclerView) view.findViewById(R.id.rv_recomment);
		rv_recomment.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new RecommentAdapter();
		rv_recomment.setAdapter(adapter);
		view.findViewById(R.id.tv_tour_peers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TourPeerExtAct.class));
			}
		});
		srl_recomment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pullData();
			}
		});
		// Registered here and unregistered in onDestroyView, so there is one registration per view
		// lifetime.
		localReceive = new LocalReceive();
		IntentFilter filter = new IntentFilter("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA");
		filter.addAction("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH");
		filter.addAction("com.dalvadex.popular.action.ACTION_MINE_TRIPSHARE_DELETE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceive, filter);
		// Local data is shown first so the screen is not empty during the pull; loadReplys must
		// come after showData because it reads msgs and does nothing while msgs is empty.
		showData();
		loadReplys();
		pullData();
		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceive);
		super.onDestroyView();
	}

	private void pullData() {
		// Only starts the service; its results come back through the RFRESH broadcast.
		getActivity().startService(new Intent(getActivity(), ScanAndPullRecommentDataService.class));
	}

	/** 本地的推荐分享和它们的评论 */
	private void showData() {
		msgs.clear();
		msgs.addAll(MsgDao.getMsgShareLiveByRank(mApp.db));
		for (GMsg m : msgs) {
			// Replies are reloaded from the database for each message, replacing any list already
			// held in memory.
			m.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid()));
		}
		adapter.notifyDataSetChanged();
		// Stops the spinner whatever triggered the reload.
		srl_recomment.setRefreshing(false);
	}

	/** 取各条推荐在最后一条评论之后的新评论 */
	private void loadReplys() {
		// Nothing is requested while the list is empty or there is no network.
		if (msgs.isEmpty() || !mApp.isNetworkConnected()) {
			return;
		}
		StringBuilder q = new StringBuilder();
		for (GMsg m : msgs) {
			// Builds "mid,rlts" pairs joined by "##": messages a (rlts 100) and b (rlts 200) give
			// "a,100##b,200".
			q.append(q.length() > 0 ? "##" : "").append(m.getMid()).append(",").append(m.getRlts());
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/323923");
		params.addBodyParameter("q", q.toString());
		HttpUtil.getInstance().HttpPost(params, rpHandler, null);
	}

	private Handler rpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 with a body is parsed; any other result is ignored silently.
			TsRpResp resp = msg.what == 0 && msg.obj != null ? TsRpResp.fromJson(msg.obj.toString()) : null;
			// Replies are applied only when error is "0" and the fragment is still added.
			if (resp != null && "0".equals(resp.getError()) && resp.getComs() != null && isAdded()) {
				for (TsRp rp : resp.getComs()) {
					MsgRpDao.saveRp(mApp.db, rp);
					// Advancing each message's last-reply time means the next request asks only
					// for replies newer than these.
					MsgDao.updateMsgLastRpLst(mApp.db, rp.getMid(), rp.getLts());
				}
				showData();
			}
		}
	};

	/**
	 * Only notifies, because the dialogs have already changed the message's rps list in place.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/** 评论 (rp 为空) 或回复评论 rp */
	public void inputCmt(TsRp rp, int position, View v, int y) {
		// rp null opens a new comment; otherwise it is a reply to rp on the message at position.
		showCmtDialog(getActivity(), msgs.get(position), rp, refresh);
	}

	/** 长按评论: 自己的可以删除, 别人的回复它 */
	public void showClickCommentDialog(TsRp rp, int position, int index) {
		// rp must be non-null, because showCommentDialog reads its oid.
		showCommentDialog(getActivity(), msgs.get(position), rp, refresh);
	}

	/** 进入分享里的群 */
	public void enterRoom(String gno) {
		// Inside a BaseFragmentAct, that activity's enterLRoom handles entry; elsewhere
		// GroupChatAct is opened with the gno.
		if (getActivity() instanceof BaseFragmentAct) {
			((BaseFragmentAct) getActivity()).enterLRoom(gno);
		} else {
			startActivity(new Intent(getActivity(), GroupChatAct.class).putExtra("gno", gno));
		}
	}

	/** 点赞 (行里已加一): 存下, 告诉服务器 */
	public void clickFv(GMsg gm, int position) {
		// Saves gm as the row already changed it, then posts without a handler, so a server
		// failure is not reported and the local count stays.
		MsgDao.saveMsgShareLive(mApp.db, gm);
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
		params.addBodyParameter("mid", gm.getMid());
		HttpUtil.getInstance().HttpPost(params, null, null);
	}

	public void playAudio(TripShare ts, GMsg msg) {
		playAudio(getActivity(), ts, msg);
	}

	/** 播放分享里的语音 (AudioMsgPlayerService 收这个本地广播) */
	public static void playAudio(Context ctx, TripShare ts, GMsg msg) {
		Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
		// gmid identifies the message being played and amrUri comes from the share's vc; ts and
		// msg must be non-null.
		player.putExtra("gmid", msg.getGmid());
		player.putExtra("amrUri", ts.getVc());
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(player);
	}

	/** 写评论 (rp 为空) 或回复评论 rp 的对话框; 发出后评论加到 msg 下面, 再 done */
	public static void showCmtDialog(final Context ctx, final GMsg msg, final TsRp rp, final Runnable done) {
		final EditText et = new EditText(ctx);
		// A reply's hint names the author of the comment being answered.
		et.setHint(rp == null ? ctx.getString(R.string.trips_lb_comment_hint) : ctx.getString(R.string.trips_lb_reply_hint, rp.getMn()));
		new AlertDialog.Builder(ctx).setView(et).setNegativeButton(R.string.lb_cancel, null)
				.setPositiveButton(R.string.trips_lb_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String txt = et.getText().toString().trim();
						// Blank text after trimming sends nothing, though the dialog still closes.
						if (StringUtils.isEmpty(txt)) {
							return;
						}
						RequestParams params = new RequestParams(ctx.getString(R.string.http_service_url) + "/god/groupMsg/516570");
						params.addBodyParameter("mid", msg.getMid());
						params.addBodyParameter("txt", txt);
						if (rp != null) {
							// Only replies carry cid.
							params.addBodyParameter("cid", rp.getCid());
						}
						HttpUtil.getInstance().HttpPost(params, new Handler() {
							@Override
							public void handleMessage(Message m) {
								// The server's reply is parsed as the new TsRp; error "0" means
								// success, and anything else shows a server-error message and
								// changes nothing.
								TsRp r = m.what == 0 && m.obj != null ? TsRp.fromJson(m.obj.toString()) : null;
								if (r == null || !"0".equals(r.getError())) {
									DialogUtils.showMessage(ctx, ctx.getString(R.string.msg_err_server));
									return;
								}
								// A static method has no fragment, so the database comes from
								// x.getDb rather than mApp.
								DbManager db = x.getDb(MyApp.daoConfig);
								MsgRpDao.saveRp(db, r);
								MsgDao.updateMsgLastRpLst(db, r.getMid(), r.getLts());
								// rlts is also updated in memory so a later loadReplys asks only
								// for replies after this comment.
								msg.setRlts(r.getLts());
								// rps can be null on a message whose replies were never loaded.
								if (msg.getRps() == null) {
									msg.setRps(new ArrayList<TsRp>());
								}
								msg.getRps().add(r);
								// done runs only after a successful send.
								done.run();
							}
						}, null);
					}
				}).show();
	}

	/** 长按评论 rp: 自己的确认后删除, 别人的回复它 */
	public static void showCommentDialog(final Context ctx, final GMsg msg, final TsRp rp, final Runnable done) {
		final DbManager db = x.getDb(MyApp.daoConfig);
		// A comment with a null oid or another user's oid gets the reply dialog instead of delete.
		if (rp.getOid() == null || !rp.getOid().equals(LoginDao.getOpenId(db))) {
			showCmtDialog(ctx, msg, rp, done);
			return;
		}
		new AlertDialog.Builder(ctx).setMessage(R.string.trips_lb_del_comment).setNegativeButton(R.string.lb_cancel, null)
				.setPositiveButton(R.string.trips_lb_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams params = new RequestParams(ctx.getString(R.string.http_service_url) + "/god/groupMsg/500113");
						params.addBodyParameter("cid", rp.getCid());
						// The delete request is posted without a handler, and the local copy is
						// removed right away whatever the server answers.
						HttpUtil.getInstance().HttpPost(params, null, null);
						MsgRpDao.delRp(db, rp);
						if (msg.getRps() != null) {
							// Removed from the in-memory list too, so the refresh from done hides
							// it.
							msg.getRps().remove(rp);
						}
						done.run();
					}
				}).show();
	}

	protected class LocalReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only PULL_NEW_DATA starts a fetch; RFRESH and DELETE reload from the database and
			// then request new replies.
			if ("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA".equals(intent.getAction())) {
				pullData();
			} else {
				showData();
				loadReplys();
			}
		}
	}

	/** 地点 (类型 30) 用 RecommentMapView, 有视频的用 RecommentVideoView, 其余 RecommentNomalView */
	class RecommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The index is the view type (0 map, 1 normal, 2 video), so the order must match
		 * getItemViewType.
		 */
		private final int[] layouts = {R.layout.item_recomment_map, R.layout.item_recomment_nomal, R.layout.item_recomment_video};
		private ImageLoader loader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageUtil.getImageOptionsInstance();
		private DisplayImageOptions headOptions = ImageUtil.getHeadOptionsInstance();

		@Override
		public int getItemViewType(int position) {
			GMsg msg = msgs.get(position);
			// Type "30" is checked before any parsing, so location rows never parse JSON.
			if ("30".equals(msg.getTp())) {
				return 0;
			}
			TripShare ts = TripShare.fromJson(msg.getMsg());
			// The video row needs parsed JSON with a non-empty video; a parse failure falls back
			// to the normal row.
			return ts != null && !StringUtils.isEmpty(ts.getVideo()) ? 2 : 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getActivity()).inflate(layouts[viewType], parent, false);
			return viewType == 0 ? new RecommentMapView(v) : viewType == 2 ? new RecommentVideoView(v) : new RecommentNomalView(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			GMsg msg = msgs.get(position);
			// The user is read from the database on every bind; uoid becomes "" when there is no
			// user or uoid.
			LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
			String uoid = user != null && user.getUoid() != null ? user.getUoid() : "";
			// Parsed again on each bind and handed to the video and normal rows; it may be null.
			TripShare ts = TripShare.fromJson(msg.getMsg());
			if (holder instanceof RecommentMapView) {
				((RecommentMapView) holder).fillData(RecommentFmt.this, getActivity(), msg, uoid, loader, options, headOptions, position);
			} else if (holder instanceof RecommentVideoView) {
				((RecommentVideoView) holder).fillData(RecommentFmt.this, getActivity(), msg, uoid, loader, options, headOptions, position, ts);
			} else {
				((RecommentNomalView) holder).nomalTripShareFillData(getActivity(), uoid, RecommentFmt.this, loader, msg, user, position, ts, options, headOptions);
			}
		}

		@Override
		public int getItemCount() {
			return msgs.size();
		}
	}
}
