/*
 * Fetches the merchant panel state once, without an oid, through the shared pull in
 * MsgBtnStateService. That method handles the token, the caching and the refresh broadcast.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.popular.app.MyApp;

/**
 * 商家面板 (名称 gcname, 图标 ic/cic, 按钮 gmts), 存在缓存 BIZ_MsgBtnState_TAG
 */
public class MsgBtnStateBizService extends IntentService {
	private static final String BTN_BIZ_API = "/god/groupMsg/v2/gbbs";

	public MsgBtnStateBizService() {
		super(MsgBtnStateBizService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MsgBtnStateService.pull((MyApp) getApplication(), BTN_BIZ_API, null, "BIZ_MsgBtnState_TAG");
	}
}
