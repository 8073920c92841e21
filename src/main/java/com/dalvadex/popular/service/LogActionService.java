/*
 * Sends one fire-and-forget action log. The post is synchronous on the worker thread, the response
 * is ignored, and failures are only logged, so nothing is retried.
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
 * 记录一次用户行为: act 行为代码, 以及可选的 gno, gmid, sta, lng, lat
 */
public class LogActionService extends IntentService {
	private static final String[] KEYS = {"gno", "gmid", "sta", "lng", "lat"};

	public LogActionService() {
		super(LogActionService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String act = intent.getStringExtra("act");
		if (StringUtils.isEmpty(act)) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/log/act");
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		// Without a stored token the log is still sent, just without access_token.
		if (!StringUtils.isEmpty(token)) {
			params.addBodyParameter("access_token", token);
		}
		params.addBodyParameter("act", act);
		for (String key : KEYS) {
			// getExtras is non-null here because act was found among the extras. Any value type is
			// sent as text, e.g. a double 121.5 becomes "121.5". Keys that are absent are left
			// out.
			Object v = intent.getExtras().get(key);
			if (v != null) {
				params.addBodyParameter(key, String.valueOf(v));
			}
		}
		try {
			x.http().postSync(params, String.class);
		} catch (Throwable e) {
			Log.i("LogActionService", "postSync", e);
		}
	}
}
