// Stand-in for the Tencent QQ open SDK's Tencent (share and sign-in). There is no QQ client here, so a
// share is never done: shareToQQ/shareToQzone report onError to the listener on the main looper, and no
// result ever comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	public static final int ERROR_QQ_NOT_INSTALLED = -6;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Nobody is signed in through QQ here, so there is nothing to sign out. */
	public void logout(Context context) { }

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private static void notInstalled(final IUiListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ client not installed", null));
			}
		});
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}
}
