/*
 * A repeating timer service: the Handler, created on the main thread with the service, runs tick.
 * Tick sends a global broadcast and reposts itself with the current interval until onDestroy
 * removes it.
 */
package com.dalvadex.popular.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 直播间的虚拟商品推送: 开始后 startSec 秒 (没有时为 sec) 第一次, 之后每隔 sec 秒 (默认 60) 发一次 ACTION_LIVE_ANCHOR_SERVICE,
 * 群聊界面收到后在主播最近说过话时插入一条商品消息
 */
public class LiveVirtualProService extends Service {
	private Handler handler = new Handler();
	private long intervalMs = 60 * 1000L;
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_LIVE_ANCHOR_SERVICE"));
			handler.postDelayed(this, intervalMs);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A positive sec replaces the interval and keeps it for later start commands; 0 or missing
		// keeps the current value.
		if (intent != null && intent.getIntExtra("sec", 0) > 0) {
			intervalMs = intent.getIntExtra("sec", 0) * 1000L;
		}
		// Dropping the pending tick first keeps only one chain running when the service is started
		// again.
		handler.removeCallbacks(tick);
		// A startSec extra, even 0, sets the first delay; e.g. sec=30 alone fires first after 30
		// s, then every 30 s.
		handler.postDelayed(tick, intent != null && intent.hasExtra("startSec") ? intent.getIntExtra("startSec", 0) * 1000L : intervalMs);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
