/*
 * Fetches recent bullet comments and sends one for the room gno. Both go through post, which
 * checks connectivity and parses replies into TanMuResp.
 */
package com.dalvadex.popular.utils.tanmuUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.tanmu.TanMuResp;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 直播间弹幕: 拉取最近的弹幕, 发送一条弹幕
 */
public class TanMuUtils {

	public static void getTanMuContent(MyApp mApp, Context context, String gno, ActionCallbackListener<TanMuResp> listener) {
		RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/tanmu/gl");
		params.addBodyParameter("gno", gno);
		post(mApp, params, listener);
	}

	public static void sentTanMuTextMsg(MyApp mApp, Context context, String gno, String text, ActionCallbackListener<TanMuResp> listener) {
		RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/tanmu/snd");
		params.addBodyParameter("gno", gno);
		params.addBodyParameter("con", text);
		post(mApp, params, listener);
	}

	private static void post(MyApp mApp, RequestParams params, final ActionCallbackListener<TanMuResp> listener) {
		// When offline, the listener gets code "1000" and the message text, unlike
		// FriendinfoUtils, which only shows a dialog.
		if (!mApp.isNetworkConnected()) {
			listener.onFailure("1000", mApp.getString(R.string.msg_err_1000));
			return;
		}
		// new Handler() binds to the calling thread's looper, so callers must be on a looper
		// thread, and the listener runs there.
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TanMuResp resp = msg.what == 0 && msg.obj != null ? TanMuResp.fromJson(msg.obj.toString()) : null;
				if (resp != null && "0".equals(resp.getError())) {
					listener.onSuccess(resp);
				} else {
					// Failures pass the literal "tanmu" as the message, and a reply that is not
					// parsed gives code "-1".
					listener.onFailure(resp != null ? resp.getError() : "-1", "tanmu");
				}
			}
		}, null);
	}
}
