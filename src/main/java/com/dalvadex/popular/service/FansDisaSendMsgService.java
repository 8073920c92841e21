/*
 * Passes the "msg" extra of each queued intent on as a local broadcast with the fan disa
 * send-message action, so receivers registered in this process receive the text.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class FansDisaSendMsgService extends IntentService {
    private Context mContext = this;
    public FansDisaSendMsgService() {
        super(FansDisaSendMsgService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        /** 发消息 */
        String msg = intent.getStringExtra("msg");
        try {
            Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_FAN_DISA_SENDMSG");
            groupIntent.putExtra("msg", msg);
            // Sent from the IntentService worker thread; a null msg goes out as a null extra, and
            // any exception is swallowed with no retry.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
        }catch (Exception e){

        }
    }
}
