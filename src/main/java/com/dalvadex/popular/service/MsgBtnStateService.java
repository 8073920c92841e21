/*
 * Fetches the default send-panel button state. Its static pull is also the shared fetch routine
 * that the merchant and public-account panel services call.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发消息面板的按钮状态 (MsgBtnStateResp 的 JSON), 存在缓存 MsgBtnState_TAG, 发 ACTION_UPDATE_SENDMSG_BTN_STATE
 */
public class MsgBtnStateService extends IntentService {
	private static final String BTN_STATE_API = "/god/groupMsg/v2/gbs";

	public MsgBtnStateService() {
		super(MsgBtnStateService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		pull((MyApp) getApplication(), BTN_STATE_API, null, "MsgBtnState_TAG");
	}

	/** 取一组按钮状态存到缓存 cacheKey, 成功后通知发消息面板刷新 */
	static void pull(MyApp app, String api, String oid, String cacheKey) {
		// No token means no request and no broadcast. pull blocks on postSync, so callers run it
		// on a worker thread, as the three IntentServices here do.
		String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		if (StringUtils.isEmpty(token)) {
			return;
		}
		RequestParams params = new RequestParams(app.getString(R.string.http_service_url) + api);
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		params.setConnectTimeout(1000 * 60);
		params.addBodyParameter("access_token", token);
		// oid is sent only for per-account requests; a null oid leaves it out.
		if (oid != null) {
			params.addBodyParameter("oid", oid);
		}
		try {
			String json = x.http().postSync(params, String.class);
			EntityData e = EntityData.fromJson(json);
			// Only a reply with error "0" replaces the cache, and the raw JSON is stored as
			// received. Any other reply leaves the earlier cached value as it was and sends no
			// broadcast.
			if (e != null && "0".equals(e.getError())) {
				app.saveCache(cacheKey, json);
				LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_UPDATE_SENDMSG_BTN_STATE"));
			}
		} catch (Throwable t) {
			Log.i("btnState", "postSync " + api, t);
		}
	}
}
