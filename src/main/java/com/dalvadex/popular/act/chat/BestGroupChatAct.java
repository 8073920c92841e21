/*
 * Shows a group's best messages, first from the local best table and then refreshed from the
 * server. The table is what the list reads: loadBest saves each server message into it, and
 * showLocal then reloads msgs from it. Removing a best message deletes its row before reloading.
 * BestAdapter picks a Best* row view for each message type and passes this activity to it. Its
 * public methods act as row callbacks for likes, comments, audio and entering a group.
 */
package com.dalvadex.popular.act.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.chat.web.BestNewView;
import com.dalvadex.popular.act.tripshare.RecommentFmt;
import com.dalvadex.popular.constant.MsgType;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgBestDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgBest;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选消息: 群里被选为精选的消息, 先显示本地保存的, 再从服务器更新
 */
public class BestGroupChatAct extends BaseAct {
	/**
	 * Taken from the "gp" extra, or built from the separate gno, oid and title extras when that
	 * extra is absent.
	 */
	public SyLR gp;
	/**
	 * Unchecked cast of whatever list the caller put in "adminIds"; null when absent.
	 */
	public List<String> adminIds;
	/**
	 * Always a new object here that carries only changeSelected.
	 */
	public GroupForbidden forbidden;
	/**
	 * Null when no login info is stored.
	 */
	public String token_type;
	/** "Y": 可以管理精选 (取消精选) */
	public String changeSelected;
	/**
	 * Key for both the local best table and the server request.
	 */
	private String gno;
	private LoginUser user;
	/**
	 * Filled only by showLocal, which replaces its whole content each time.
	 */
	private List<GMsg> msgs = new ArrayList<GMsg>();
	private BestAdapter adapter;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_best_group_chat);
		gp = (SyLR) getIntent().getSerializableExtra("gp");
		// gp's own gno wins over the gno extra when both are given.
		gno = gp != null ? gp.getGno() : getIntent().getStringExtra("gno");
		if (gp == null) {
			gp = new SyLR();
			gp.setGno(gno);
			gp.setOid(getIntent().getStringExtra("oid"));
			gp.setNm(getIntent().getStringExtra("title"));
			// Only the fallback object gets its tp set here; a gp passed in keeps its own.
			gp.setTp("25");
		}
		changeSelected = getIntent().getStringExtra("changeSelected");
		adminIds = (List<String>) getIntent().getSerializableExtra("adminIds");
		forbidden = new GroupForbidden();
		forbidden.setChangeSelected(changeSelected);
		LoginResponse login = LoginDao.getLoginInfo(mApp.db);
		token_type = login != null ? login.getToken_type() : null;
		user = UserProfileDao.getLoginUserInfo(mApp.db);

		String title = getIntent().getStringExtra("gpNm");
		// A missing or empty gpNm extra falls back to the default title string.
		initView(StringUtils.isEmpty(title) ? getString(R.string.lb_best_group_chat) : title,
				(TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		ListView lv_best = (ListView) findViewById(R.id.lv_best);
		adapter = new BestAdapter();
		lv_best.setAdapter(adapter);
		// Local rows show at once, even offline; loadBest refreshes them only when the network is
		// up.
		showLocal();
		loadBest();
	}

	/**
	 * Replaces msgs with the stored rows for gno; a null from the DAO counts as no rows and shows
	 * the empty text.
	 */
	private void showLocal() {
		msgs.clear();
		List<GMsgBest> bests = MsgBestDao.getGMsgBests(mApp.db, gno);
		if (bests != null) {
			msgs.addAll(bests);
		}
		tv_empty.setVisibility(msgs.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** 从服务器取这个群的精选消息, 存到本地后显示 */
	private void loadBest() {
		if (!mApp.isNetworkConnected()) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/best");
		params.addBodyParameter("gno", gno);
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A failed request, an empty body or an unparsable reply gives null, and the
				// locally loaded list then stays as it is.
				GMsgResp resp = msg.what == 0 && msg.obj != null ? GMsgResp.fromJson(msg.obj.toString()) : null;
				if (resp != null && "0".equals(resp.getError()) && resp.getMsgs() != null) {
					for (GMsg m : resp.getMsgs()) {
						// Converts each GMsg to GMsgBest by a JSON round trip, so fields with
						// matching names carry over.
						GMsgBest best = DataGson.getInstance().fromJson(DataGson.getInstance().toJson(m), GMsgBest.class);
						if (m.getOrgTags() != null) {
							// orgTags is stored as JSON text in tags, and only when present.
							best.setTags(DataGson.getInstance().toJson(m.getOrgTags()));
						}
						// Each saved message is marked selected because it came from the
						// best-message request.
						best.setIsSelected("Y");
						MsgBestDao.saveGmsg(mApp.db, best);
					}
					// Reloads from the table instead of using resp directly, so stored rows that
					// this reply did not include still show.
					showLocal();
				}
			}
		}, null);
	}

	/** 点赞: 本地加一, 再告诉服务器 */
	public void clickFv(GMsg gm, int position) {
		// Messages without a gmid are ignored; nothing is counted or sent.
		if (gm == null || gm.getGmid() == null) {
			return;
		}
		// The stored row and the shown item are updated separately to stay in step: an fvr of 4
		// becomes 5 in both. If the row is no longer stored, only the shown item changes.
		GMsgBest best = MsgBestDao.getGMsgBest(mApp.db, gm.getGmid());
		if (best != null) {
			best.setBf("Y");
			best.setFvr(best.getFvr() + 1);
			MsgBestDao.saveGmsg(mApp.db, best);
		}
		gm.setBf("Y");
		gm.setFvr(gm.getFvr() + 1);
		adapter.notifyDataSetChanged();
		// Offline, the like stays local and is not sent later.
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
			// The server call names the message by mid, while the stored row is found by gmid.
			params.addBodyParameter("mid", gm.getMid());
			// The reply is ignored (null handler), so a server failure does not undo the local
			// count.
			HttpUtil.getInstance().HttpPost(params, null, null);
		}
	}

	/** 推荐行 (Recomment*View) 的回调: 评论/回复, 长按评论, 播放语音, 进入分享里的群 (同 RecommentFmt) */
	public void inputCmt(TsRp rp, int position, View v, int y) {
		// Passes the message at position and the refresh runnable to the shared dialog so the list
		// redraws after a comment; position must index the current msgs.
		RecommentFmt.showCmtDialog(this, msgs.get(position), rp, refresh);
	}

	public void showClickCommentDialog(TsRp rp, int position, int index) {
		RecommentFmt.showCommentDialog(this, msgs.get(position), rp, refresh);
	}

	public void playAudio(TripShare ts, GMsg msg) {
		RecommentFmt.playAudio(this, ts, msg);
	}

	public void enterRoom(String gno) {
		enterLRoom(gno, "N");
	}

	/**
	 * Only redraws the rows; it does not reload from the table.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};

	/** 更多: 可管理精选时可以取消这条精选 */
	public void showMoreDialog(final GMsg msg) {
		// Shown first because window content set before show would be replaced when the dialog
		// builds its own layout.
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_msg_more);
		// Transparent background, so only the custom layout's own shape shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv_del = (TextView) dialog.getWindow().findViewById(R.id.tv_del);
		tv_del.setText(R.string.lb_best_del);
		// Without manage rights, the delete row keeps whatever visibility the layout gives it; the
		// report row is hidden in every case.
		if ("Y".equals(changeSelected)) {
			tv_del.setVisibility(View.VISIBLE);
			dialog.getWindow().findViewById(R.id.tv_del_line).setVisibility(View.VISIBLE);
		}
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Sends st "N" for this gmid and gno without checking the reply, so the local
				// delete below happens even if the server call fails.
				RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/225887");
				params.addBodyParameter("gmid", msg.getGmid());
				params.addBodyParameter("gno", gno);
				params.addBodyParameter("st", "N");
				HttpUtil.getInstance().HttpPost(params, null, null);
				// The local delete, broadcast and reload run at once, so the row disappears
				// without waiting for the server, and listeners for that action receive the same
				// gmid.
				MsgBestDao.delGMsgBest(mApp.db, msg.getGmid());
				Intent intent = new Intent("com.dalvadex.popular.action.ACTION_UPDATE_SELECT_DEL");
				intent.putExtra("gmid", msg.getGmid());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				showLocal();
			}
		});
		dialog.getWindow().findViewById(R.id.tv_report).setVisibility(View.GONE);
		dialog.getWindow().findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 每种精选消息用它自己的 Best* 行视图 */
	class BestAdapter extends BaseAdapter {
		/**
		 * Position in this array is the view type: text 0, location 1, trip share 2, smart video
		 * 3, news 4. The switch in getView must keep the same order.
		 */
		private final String[] types = {MsgType.MSG_TYPE_TEXT, MsgType.MSG_TYPE_LOCATION, MsgType.MSG_TYPE_TRIP_SHARE,
				MsgType.MSG_TYPE_SMART_VIDEO, MsgType.MSG_TYPE_NEWS};
		private ImageLoader loader = ImageLoader.getInstance();
		private DisplayImageOptions headOptions = ImageUtil.getHeadOptionsInstance();
		private DisplayImageOptions options = ImageUtil.getImageOptionsInstance();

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
		public int getViewTypeCount() {
			// One more type for messages whose tp is not listed, which use the generic fallback
			// row: 5 listed types give 6 view types.
			return types.length + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// A null tp matches nothing and gets the fallback type, since equals is called on the
			// array entry.
			String tp = msgs.get(position).getTp();
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals(tp)) {
					return i;
				}
			}
			return types.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GMsg msg = msgs.get(position);
			// An empty uoid is passed when there is no user or the user has no uoid.
			String uoid = user != null && user.getUoid() != null ? user.getUoid() : "";
			// Each row view gets the previous row's glts, or -1 for the first row.
			long lastLts = position > 0 ? msgs.get(position - 1).getGlts() : -1;
			switch (getItemViewType(position)) {
				case 0:
					return BestSingleTextView.getSingleTextView(BestGroupChatAct.this, uoid, loader, headOptions, convertView, msg, user, lastLts);
				case 1:
					return BestLocationView.getLocationView(BestGroupChatAct.this, uoid, loader, headOptions, options, convertView, msg, position, user, lastLts);
				case 2:
					return BestTripShareView.getTripShareView(BestGroupChatAct.this, uoid, loader, headOptions, options, convertView, msg, position, user, lastLts);
				case 3:
					return BestVideoView.getView(BestGroupChatAct.this, uoid, convertView, msg, user, lastLts);
				case 4:
					return BestNewView.getBestNewView(BestGroupChatAct.this, uoid, loader, headOptions, options, convertView, msg, position, user, lastLts);
				default:
					// Fallback rows only ever get recycled fallback views, since getItemViewType
					// keeps the view types apart.
					if (convertView == null) {
						convertView = LayoutInflater.from(BestGroupChatAct.this).inflate(R.layout.item_chat_msg_other, parent, false);
					}
					// A tp missing from msgTypeNameMap shows as itself in brackets: nm "A" with an
					// unmapped tp "x" reads "A: [x]", and an empty nm drops the prefix.
					Integer name = MsgType.msgTypeNameMap.get(msg.getTp());
					((TextView) convertView.findViewById(R.id.tv_tip)).setText((StringUtils.isEmpty(msg.getNm()) ? "" : msg.getNm() + ": ")
							+ "[" + (name != null ? getString(name) : msg.getTp()) + "]");
					convertView.findViewById(R.id.tv_date).setVisibility(View.GONE);
					return convertView;
			}
		}
	}
}
