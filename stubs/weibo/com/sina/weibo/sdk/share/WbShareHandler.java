// Stand-in for the Sina Weibo SDK's WbShareHandler. There is no Weibo client here, so a share is never
// done: shareMessage keeps the message and reports the fail path to the activity (when it is a
// WbShareCallback), on the main looper. doResultIntent reads a result intent as the SDK does
// ("_weibo_resp_errcode": 0 success, 1 cancel, else fail).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	private final Activity activity;
	private boolean registered;
	private WeiboMultiMessage lastMessage;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	public boolean registerApp() {
		registered = true;
		return true;
	}

	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
		lastMessage = message;
		if (activity instanceof WbShareCallback) {
			final WbShareCallback cb = (WbShareCallback) activity;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onWbShareFail();
				}
			});
		}
	}

	public WeiboMultiMessage getLastMessage() { return lastMessage; }

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		if (intent == null || callback == null || !intent.hasExtra("_weibo_resp_errcode")) return;
		int code = intent.getIntExtra("_weibo_resp_errcode", -1);
		if (code == 0) callback.onWbShareSuccess();
		else if (code == 1) callback.onWbShareCancel();
		else callback.onWbShareFail();
	}
}
