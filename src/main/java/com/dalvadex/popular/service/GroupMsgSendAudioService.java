/*
 * Sends a group's pending voice messages in the background: it loads the group's uncommitted
 * messages stored under type "190", uploads each message's audio file to object storage, then
 * posts the message to the HTTP service. When the reply's error code is "0", the temporary local
 * record is replaced by the server's copy and a broadcast announces it. IntentService runs
 * onHandleIntent on one worker thread, one intent at a time, so the blocking upload and post calls
 * for each message run in order. mContext, mApp and user are set in onHandleIntent before
 * uploadGMsg reads them.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.AudioMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupMsgSendAudioService extends IntentService {
    private static final String TAG = GroupMsgSendAudioService.class
            .getSimpleName();

    public GroupMsgSendAudioService() {
        super(GroupMsgSendAudioService.class.getName());
    }

    private Context mContext;
    private MyApp mApp;

    private LoginUser user;

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;
        mApp = (MyApp) getApplication();
        String gno = intent.getStringExtra("gno");
        // The group number comes from the "gno" extra. A null list skips all work.
        List<GMsg> msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gno, "190");
        if(msgs!=null) {
            // The login user is read once per intent and shared by every message in the loop,
            // because the server's copy takes its display name from it.
            user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
            for(int ii=0; ii<msgs.size(); ii++) {
                uploadGMsg(msgs.get(ii));
            }
        }
    }

    private void uploadGMsg(GMsg msg){
        AudioMsg audioMsg = AudioMsg.fromJson(msg.getMsg());
        // A message is sent only if it parses, names an audio file and lasts more than one second.
        // For example, sec 1 is skipped and sec 2 is sent; skipped messages stay in the local
        // table.
        if(audioMsg!=null && !StringUtils.isEmpty(audioMsg.getAudio()) && audioMsg.getSec()>1){
            try {
                File amrRoot = new File(Const.AMR_SAVE_PATH);
                // The audio field is a file name relative to AMR_SAVE_PATH. The same name is the
                // object key in the audio bucket and the "audio" value posted below.
                File amr = new File(amrRoot, audioMsg.getAudio());
                if(amr.exists()){
                    PutObjectRequest put = new PutObjectRequest(mContext.getString(R.string.oss_bucket_audio), audioMsg.getAudio(), amr.getAbsolutePath());
                    // This is a synchronous upload that throws on failure, so the HTTP post is
                    // reached only after the file is stored.
                    mApp.oss.putObject(put);
                    RequestParams params = new RequestParams(getString(R.string.http_service_url)+ "/god/groupMsg/933913");
                    params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    // Cache age is 30,000 ms and the connect timeout is 60,000 ms.
                    params.setCacheMaxAge(1000 * 30);
                    params.setConnectTimeout(1000 * 60);
                    String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
                    // With no token nothing is posted, even though the file is already uploaded.
                    if(!StringUtils.isEmpty(token)){
                        params.addBodyParameter("access_token", token);
                        if(!StringUtils.isEmpty(msg.getGno()))
                            params.addBodyParameter("gno", msg.getGno());
                        if(!StringUtils.isEmpty(audioMsg.getAudio()))
                            params.addBodyParameter("audio", audioMsg.getAudio());
                        params.addBodyParameter("sec", String.valueOf(audioMsg.getSec()));
                        String result = x.http().postSync(params, String.class);
                        GMsg data = GMsg.fromJson(result);
                        if(data!=null && "0".equals(data.getError())) {
                            // The temporary row is deleted by tmpid before the server copy is
                            // saved. The broadcast carries both, so a listener can replace the
                            // pending entry with the committed one.
                            MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), msg.getTmpid());
                            data.setNm(user.getNm());
                            MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), data);
                            Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_AUDIO");
                            intent.putExtra("msg", data);
                            intent.putExtra("tmpid", msg.getTmpid());
                            mContext.sendBroadcast(intent);
                        }
                    }
                }
            } catch (Throwable throwable) {
                // failures are ignored; the message stays uncommitted
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
