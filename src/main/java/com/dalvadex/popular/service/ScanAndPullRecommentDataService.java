/*
 * Pulls the latest messages for one group feed from the server and stores the new ones in the
 * local database. Each intent triggers one blocking POST on the IntentService worker thread. The
 * messages are ranked after the highest rank already stored, any that are not yet saved are
 * inserted, and then a local broadcast tells the screen to refresh.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShareAndTipsResp;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 轮询推荐媒体推荐数据页面
 */
public class ScanAndPullRecommentDataService extends IntentService {

    private static final String TAG = ScanAndPullRecommentDataService.class.getSimpleName();

  
	public ScanAndPullRecommentDataService() {
		super(ScanAndPullRecommentDataService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any failure in the request, the parsing or the database ends the work silently, so no
		// refresh broadcast is sent.
		try {

            String pullUrlPath =getString(R.string.http_service_url) + "/god/groupMsg/367995";
            RequestParams params = new RequestParams(pullUrlPath);
            // postSync blocks, which is acceptable here because onHandleIntent runs off the main
            // thread.
            final String response = x.http().postSync(params, String.class);

            TripShareAndTipsResp msgResp = TripShareAndTipsResp.fromJson(response);
            // A null parse result or a null list is treated like an empty reply, so nothing is
            // stored or broadcast.
            if (msgResp != null && msgResp.getMsgs() != null) {
                int size = msgResp.getMsgs().size();
                if (size > 0) {
                    // 查找目前数据库里面保存的最大rank
                    int rank = MsgDao.getMsgShareLiveMaxRank(x.getDb(MyApp.daoConfig));
                    // The loop walks the list backwards, so the last message gets the lowest new
                    // rank. With a stored maximum of 5 and messages [a, b, c], c gets 6, b gets 7
                    // and a gets 8.
                    for (int i = size - 1; i >= 0; i--) {
                        GMsg nMsg = msgResp.getMsgs().get(i);
                        // The rank grows even for a message that is already stored, so skipped
                        // duplicates still use up a rank number.
                        rank = rank + 1;
                        nMsg.setRank(rank);
                        // A message counts as already stored when a row has the same group number
                        // and message id.
                        long count = MsgDao.findMsgShareLive(x.getDb(MyApp.daoConfig),
                                nMsg.getGno(),nMsg.getGmid());
                        if (count == 0) {
                            MsgDao.saveMsgShareLive(x.getDb(
                                    MyApp.daoConfig), nMsg);
                        }
                    }
                    // The refresh is sent whenever the reply held any messages, even if every one
                    // was a duplicate.
                    Intent refreshUI = new Intent("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            refreshUI);
                }
            }
        } catch (Throwable t) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
