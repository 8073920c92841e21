/*
 * Confirms with the server that order oc has been paid and reports back on the main thread. The
 * reply is parsed as a PayOrderResp, which extends EntityData, so success hands that object to a
 * listener typed for EntityData.
 */
package com.dalvadex.popular.utils.orderutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.frinendinfo.PayOrderResp;

import org.xutils.http.RequestParams;

/**
 * 订单完成: 向服务器确认订单 oc 已付款; 账单方回复未付款时走 onFailure
 */
public class OrderUtils {

    public static void didPayFinish(Context context, String oc, final ActionCallbackListener<EntityData> listener) {
        RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/order/v2/dpf");
        params.addBodyParameter("oc", oc);
        HttpUtil.getInstance().HttpPost(params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PayOrderResp resp = msg.what == 0 && msg.obj != null ? PayOrderResp.fromJson(msg.obj.toString()) : null;
                if (resp != null && "0".equals(resp.getError())) {
                    listener.onSuccess(resp);
                } else {
                    // A missing or unparsable body gives code "-1" with a null message, where
                    // FriendinfoUtils substitutes the server error text instead.
                    listener.onFailure(resp == null ? "-1" : resp.getError(), resp == null ? null : resp.getMsg());
                }
            }
        }, null, null);
    }
}
