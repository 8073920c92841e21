package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.popular.app.MyApp;

/**
 * 用户离开应用时启动: 停止后台拉取群消息 (缓存 STOP_PULL = "Y"). 回到应用时 BaseAct/WelcomeAct
 * 的 onResume 把它改回 "N" 并补拉一次.
 */
public class PushLimitService extends IntentService {

	public PushLimitService() {
		super(PushLimitService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		((MyApp) getApplication()).saveCache("STOP_PULL", "Y");
	}
}
