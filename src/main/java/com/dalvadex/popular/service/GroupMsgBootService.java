/*
 * Registers a receiver for boot, unlock, ringer-mode and app wakeup broadcasts. On each start it
 * schedules a repeating alarm that starts GroupMsgReceiveService to pull group messages, and when
 * destroyed it starts itself again.
 */
package com.dalvadex.popular.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.dalvadex.popular.receiver.GroupMsgLocalReceiver;

/**
 * 系统启动服务
 * 
 */
public class GroupMsgBootService extends Service {
	private static final String TAG = "boot";
	Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// onStartCommand does not call onStart, so the receiver is registered here, once per service.
		onStart(null, 0);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("android.media.RINGER_MODE_CHANGED");
		filter.addAction("com.dalvadex.popular.APP_WAKEUP");
		filter.setPriority(Integer.MAX_VALUE);
		GroupMsgLocalReceiver receiver = new GroupMsgLocalReceiver();
		// Each call registers a new receiver instance with this service's context.
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "GroupMsgBootService#onStartCommand");
		didReceiveMessage();
		return 0;
	}

	/**
	 * 定时启动消息接收服务
	 */
	private void didReceiveMessage() {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, GroupMsgReceiveService.class);
		intent.setAction("com.dalvadex.popular.msg.boot");
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The first run comes two minutes after the call, then one every three minutes, and
		// ELAPSED_REALTIME does not wake a sleeping device. Request code 0 with
		// FLAG_UPDATE_CURRENT gives an equal PendingIntent each time, so a later call replaces the
		// alarm instead of adding one. The intent carries no gno, so every linked group is pulled.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+2*60*1000, 3*60*1000,
				pendingIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Intent intent = new Intent();
		intent.setClass(this, GroupMsgBootService.class);
		// Starting again from onDestroy re-creates the service, which registers the receiver in
		// onCreate and reschedules the alarm in onStartCommand.
		startService(intent);

		super.onDestroy();
	}
}
