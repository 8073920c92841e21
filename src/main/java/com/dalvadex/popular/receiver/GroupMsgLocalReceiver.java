/*
 * Starts GroupMsgBootService for every broadcast it receives; the intent's action and extras are
 * never read, so its registration alone decides what triggers it.
 */
package com.dalvadex.popular.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvadex.popular.service.GroupMsgBootService;

/**
 * 开机、解锁、情景模式改变或应用唤醒时, 启动 GroupMsgBootService 重新排定定时拉取消息
 */
public class GroupMsgLocalReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GroupMsgBootService.class));
	}
}
