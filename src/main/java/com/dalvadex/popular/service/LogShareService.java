/*
 * Posts one message-action log synchronously on the worker thread; the response is ignored and any
 * failure is only logged.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 记录一次对消息的操作 (mid, tp: open_nav | share | open_video | open_voice | open_web)
 */
public class LogShareService extends IntentService {

	public LogShareService() {
		super(LogShareService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String mid = intent.getStringExtra("mid");
		// A missing mid means no request is made at all.
		if (StringUtils.isEmpty(mid)) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/log/share");
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		// The token is optional; without one the log is posted without access_token.
		if (!StringUtils.isEmpty(token)) {
			params.addBodyParameter("access_token", token);
		}
		params.addBodyParameter("mid", mid);
		// tp is passed through as given; nothing here checks it against the listed values.
		params.addBodyParameter("tp", intent.getStringExtra("tp"));
		try {
			x.http().postSync(params, String.class);
		} catch (Throwable e) {
			Log.i("LogShareService", "postSync", e);
		}
	}
}
