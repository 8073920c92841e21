/*
 * The countdown is one Runnable posted to a Handler on the main looper: the constructor starts it,
 * onActivity reposts it and shutdown cancels it.
 */
package com.dalvadex.popular.scanning.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面长时间没有扫到结果 (5 分钟) 时关闭界面, 以免摄像头一直开着. 每次扫到结果调用 onActivity 重新计时.
 */
public final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		// Removing first keeps at most one finish pending; without shutdown it stays queued for up
		// to 5 minutes and holds the activity.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
