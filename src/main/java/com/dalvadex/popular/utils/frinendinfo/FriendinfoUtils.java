/*
 * Sends friend requests and creates paid orders over HTTP. All three requests share one post
 * helper, which checks connectivity and turns the raw reply into a PayOrderResp for the listener.
 * ShowConfirmDialog offers the paid and normal paths and keeps its dialog in the static myDialog.
 */
package com.dalvadex.popular.utils.frinendinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 加好友: 普通申请 (带附言), 付费直接加好友, 付费查看手机号. 付费的两项只生成订单 (oc), 付款由 OrderUtils 确认
 */
public class FriendinfoUtils {
    /**
     * Holds only the latest dialog; each call overwrites it, so code using it reaches the one
     * shown most recently.
     */
    public static AlertDialog myDialog;

    /** 付费加好友的提示框: feeAddListener 付费添加, normalAddListener 发送好友申请 */
    public static void ShowConfirmDialog(Context context, String tips, View.OnClickListener feeAddListener, View.OnClickListener normalAddListener) {
        // The dialog stays cancelable, so back or an outside tap closes it without calling either
        // listener.
        myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_add_friend_fee);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) myDialog.getWindow().findViewById(R.id.tv_content)).setText(tips);
        myDialog.getWindow().findViewById(R.id.tv_fee_add).setOnClickListener(feeAddListener);
        myDialog.getWindow().findViewById(R.id.tv_normal_add).setOnClickListener(normalAddListener);
    }

    /** 发送好友申请, ds 为附言 */
    public static void addFriend(MyApp mApp, Context context, String oid, String remark, ActionCallbackListener<PayOrderResp> listener) {
        // Requests here use the http_ssl_service_url base, while OrderUtils, LikeUtils and
        // TanMuUtils use http_service_url.
        RequestParams params = new RequestParams(context.getString(R.string.http_ssl_service_url) + "/god/friend/v2/invite");
        params.addBodyParameter("oid", oid);
        params.addBodyParameter("ds", remark);
        post(mApp, context, params, listener);
    }

    /** 付费加好友: 生成订单 */
    public static void addFriendWithFee(MyApp mApp, Context context, String oid, ActionCallbackListener<PayOrderResp> listener) {
        RequestParams params = new RequestParams(context.getString(R.string.http_ssl_service_url) + "/god/friend/v2/feeInvite");
        params.addBodyParameter("oid", oid);
        post(mApp, context, params, listener);
    }

    /** 付费查看手机号: 生成订单 */
    public static void getPhoneByFee(MyApp mApp, Context context, String oid, ActionCallbackListener<PayOrderResp> listener) {
        RequestParams params = new RequestParams(context.getString(R.string.http_ssl_service_url) + "/god/friend/v2/telOrder");
        params.addBodyParameter("oid", oid);
        post(mApp, context, params, listener);
    }

    private static void post(MyApp mApp, final Context context, RequestParams params, final ActionCallbackListener<PayOrderResp> listener) {
        // When offline, only a message dialog appears and the listener is never called.
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
            return;
        }
        // The handler is bound to the main looper, so the listener runs on the UI thread whichever
        // thread called post.
        HttpUtil.getInstance().HttpPost(params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A reply is parsed only when what is 0 and obj is non-null; otherwise, or when
                // parsing fails, resp stays null.
                PayOrderResp resp = msg.what == 0 && msg.obj != null ? PayOrderResp.fromJson(msg.obj.toString()) : null;
                if (resp != null && "0".equals(resp.getError())) {
                    listener.onSuccess(resp);
                } else {
                    // A null resp reports code "-1" with the generic server error text; otherwise
                    // the server's own error code and msg are passed through.
                    listener.onFailure(resp == null ? "-1" : resp.getError(), resp == null ? context.getString(R.string.msg_err_server) : resp.getMsg());
                }
            }
        }, null, null);
    }
}
