/*
 * Commits a group's pending single-picture messages (stored type "110") in the background. Each
 * image is uploaded to the main bucket under its file name and then posted to the HTTP service. A
 * reply with error "0" replaces the temporary record with the server's copy, deletes the local
 * image and broadcasts the result. Work happens only when the network is connected, and messages
 * whose group GpDao does not find locally are skipped. onCreate sets mContext, http_url and mApp
 * once, and onHandleIntent passes the group through the gno field to commitMsg.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupMsgSinglePicCommitService extends IntentService {
    private MyApp mApp;
    private Context mContext;
    public GroupMsgSinglePicCommitService() {
        super(GroupMsgSinglePicCommitService.class.getName());
    }

    /**
     * gno and params are fields that are overwritten for each intent and each message; commitMsg
     * reads gno and builds a new params object per message.
     */
    private String gno;
    private String http_url;
    RequestParams params;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        http_url = getString(R.string.http_service_url);
        mApp = (MyApp) getApplicationContext();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        gno = intent.getStringExtra("gno");
        commitMsg();
    }

    private void commitMsg() {
        List<GMsg> msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gno, "110");
        // When the network is down, nothing is tried and all messages stay pending for a later
        // intent.
        if (mApp.isNetworkConnected() && msgs!=null && msgs.size() > 0) {

            for (GMsg gMsg : msgs) {
                String upImg = null;
                File file = null;
                // Messages for a group that is not stored locally are skipped without being
                // deleted.
                if (GpDao.isExistGp(x.getDb(MyApp.daoConfig), gMsg.getGno())) {
                    SinglePic sp = SinglePic.fromJson(gMsg.getMsg());
                    if(sp != null){
                        upImg = sp.getImg();
                    }
                    if (!StringUtils.isEmpty(upImg)) {
                        file = new File(upImg);
                    }
                    // Only an existing, non-empty image file is uploaded; otherwise the message is
                    // left as it is.
                    if (file != null && file.exists() && file.length() > 0) {
                        PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name), file.getName(), file.getAbsolutePath());
                        try {
                            // Upload failures throw ClientException or ServiceException, which are
                            // caught below, so the post is skipped and the loop moves on to the
                            // next message.
                            mApp.oss.putObject(put);
                            params = new RequestParams(http_url + "/god/groupMsg/977177");
                            params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                            params.setCacheMaxAge(1000 * 30);
                            params.setConnectTimeout(1000 * 60);
                            String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
                            // The post goes out even when the token is empty, just without
                            // access_token.
                            if (!StringUtils.isEmpty(token)) {
                                params.addBodyParameter("access_token", token);
                            }
                            if (!StringUtils.isEmpty(gMsg.getGno())) {
                                params.addBodyParameter("gno", gMsg.getGno());
                            }
                            if (file.exists()) {
                                params.addBodyParameter("img", file.getName());
                            }
                            // Any failure in the post or in parsing is logged here, and the loop
                            // goes on to the next message.
                            try {
                                String result = x.http().postSync(params, String.class);
                                if (!StringUtils.isEmpty(result)) {
                                    GMsg data = GMsg.fromJson(result);
                                    // A reply counts as success only if it is non-empty, parses,
                                    // and has error "0".
                                    if(data!=null && "0".equals(data.getError())) {
                                        MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), gMsg.getTmpid());
                                        // The local image is deleted only after the server has
                                        // accepted the message.
                                        File delFile = new File(file.getAbsolutePath());
                                        if(delFile.exists())
                                            delFile.delete();
                                        MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), data);
                                        Intent intBct = new Intent("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG");
                                        intBct.putExtra("msg", data);
                                        intBct.putExtra("tmpid", gMsg.getTmpid());
                                        mContext.sendBroadcast(intBct);
                                    }
                                }
                            } catch (Throwable e) {
                                Log.e("DATA", " x.http().postSync=>" + e.getMessage(), e);
                            }
                        } catch (ClientException e) {
                            Log.e("DATA", "oss.putObject=ClientException=" + e.getMessage(), e);
                        } catch (ServiceException e) {
                            Log.e("DATA", "oss.putObject=ServiceException=" + e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DATA", "GroupMsgSinglePicCommitService##onDestroy");
    }
}
