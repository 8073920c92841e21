/*
 * Runs on the IntentService worker thread. It posts the stored login token, and optionally one
 * gno, to the group endpoint. It then merges each returned group with its local row, saves it, and
 * sends one local update broadcast per visible group. The finish broadcast comes from the finally
 * block, so listeners get it on every path, including a missing token, a bad reply or an
 * exception. didConvertTip is a separate static helper that builds the one-line preview text for a
 * group message.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.MsgType;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.group.SyLrResp;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SingleText;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 接收群组: 没有 gno 时取我所有的群, 有 gno 时只取这个群 (带 read 时先在服务器上标为已读).
 * 存到本地 (保留本地的置顶; 从列表删除过的群有新消息才回来), 每个群发 ACTION_GROUP_UPDATE,
 * 最后发 ACTION_GROUP_UPDATE_FINISH.
 */
public class GroupReceiveService extends IntentService {
	private static final String GROUP_API = "/god/group/v2/gmg";

	public GroupReceiveService() {
		super(GroupReceiveService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DbManager db = x.getDb(MyApp.daoConfig);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		String gno = intent.getStringExtra("gno");
		String token = LoginDao.getToken(db);
		try {
			if (StringUtils.isEmpty(token)) {
				return;
			}
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + GROUP_API);
			params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// A 60,000 ms connect timeout; the synchronous post below blocks this worker thread
			// while it waits.
			params.setConnectTimeout(1000 * 60);
			params.addBodyParameter("access_token", token);
			if (!StringUtils.isEmpty(gno)) {
				params.addBodyParameter("gno", gno);
				// The local read count changes before the request is sent, so it is updated even
				// if the request then fails.
				if ("read".equals(intent.getStringExtra("read"))) {
					params.addBodyParameter("read", "Y");
					GpDao.updateReadCountGroup(db, gno);
				}
			}
			SyLrResp resp = SyLrResp.fromJson(x.http().postSync(params, String.class));
			if (resp == null || !"0".equals(resp.getError()) || resp.getGroups() == null) {
				return;
			}
			for (SyLR g : resp.getGroups()) {
				// The local row supplies isTop, which replaces whatever the server sent, and it
				// also supplies the previous hidden state and lt.
				SyLR old = GpDao.getSyGp(db, g.getGno());
				if (old != null) {
					g.setIsTop(old.getIsTop());
				}
				// The group stays hidden ("N") only when it was hidden locally and the server's lt
				// has not grown. E.g. old lt 100 and new lt 100 keep "N" with no broadcast, while
				// new lt 120 gives "Y". A group with no local row always gets "Y".
				g.setSt(old != null && "N".equals(old.getSt()) && g.getLt() <= old.getLt() ? "N" : "Y");
				// The group is saved before the hidden check, so hidden groups still get the fresh
				// server data.
				GpDao.saveSyGp(db, g);
				if ("N".equals(g.getSt())) {
					continue;
				}
				Intent update = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
				update.putExtra("gno", g.getGno());
				lbm.sendBroadcast(update);
			}
		} catch (Throwable e) {
			Log.i("group", "GroupReceiveService#postSync@Throwable", e);
		} finally {
			lbm.sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_FINISH"));
		}
	}

	/** 群列表里显示的最后一条消息: 文字消息显示文字, 其他显示 [类型名], 前面是发送人 */
	public static String didConvertTip(Context context, GMsg msg) {
		String tip;
		SingleText st = MsgType.MSG_TYPE_TEXT.equals(msg.getTp()) ? SingleText.fromJson(msg.getMsg()) : null;
		if (st != null && st.getText() != null) {
			tip = st.getText();
		} else {
			// The map yields a string resource id. A tp without an entry shows the raw tp itself
			// inside the brackets.
			Integer name = MsgType.msgTypeNameMap.get(msg.getTp());
			tip = "[" + (name != null ? context.getString(name) : msg.getTp()) + "]";
		}
		return StringUtils.isEmpty(msg.getNm()) ? tip : msg.getNm() + ": " + tip;
	}
}
