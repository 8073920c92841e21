/*
 * Retries pending news messages of one group. It loads the uncommitted local messages of tp "90"
 * and posts each one separately. On success it swaps the temporary local copy for the server's
 * message and tells listeners through a global broadcast.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.news.NewsMsg;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * 提交群里还没发出的新闻消息 (tp 90): 每条发给服务器, 成功后用服务器的消息替换临时消息并广播
 */
public class ShareNewsCommitService extends IntentService {

	public ShareNewsCommitService() {
		super(ShareNewsCommitService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String gno = intent.getStringExtra("gno");
		DbManager db = x.getDb(MyApp.daoConfig);
		List<GMsg> msgs = MsgDao.getUnCommitMsgs(db, gno, "90");
		// Nothing runs without messages or without a network; the pending messages stay for a
		// later run.
		if (msgs == null || msgs.size() == 0 || !((MyApp) getApplication()).isNetworkConnected()) {
			return;
		}
		for (GMsg gMsg : msgs) {
			NewsMsg news = NewsMsg.fromJson(gMsg.getMsg());
			// A message whose body does not parse is skipped and stays pending.
			if (news == null) {
				continue;
			}
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/sNews");
			params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			String token = LoginDao.getToken(db);
			if (!StringUtils.isEmpty(token)) {
				params.addBodyParameter("access_token", token);
			}
			// The group is taken from the stored message, not from the intent extra.
			params.addBodyParameter("gno", gMsg.getGno());
			params.addBodyParameter("title", news.getTitle());
			params.addBodyParameter("url", news.getUrl());
			params.addBodyParameter("pic", news.getPic());
			try {
				GMsg data = GMsg.fromJson(x.http().postSync(params, String.class));
				if (data != null && "0".equals(data.getError())) {
					// The temporary message is removed by tmpid before the server copy is saved.
					// The broadcast carries that tmpid so a listener can find and replace the
					// temporary entry.
					MsgDao.delTempMsg(db, gMsg.getTmpid());
					MsgDao.saveGmsg(db, data);
					Intent bct = new Intent("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG");
					bct.putExtra("msg", data);
					bct.putExtra("tmpid", gMsg.getTmpid());
					sendBroadcast(bct);
				}
			} catch (Throwable e) {
				// A failed post leaves this message pending, and the loop continues with the next
				// one.
				Log.i("ShareNewsCommitService", "postSync", e);
			}
		}
	}
}
