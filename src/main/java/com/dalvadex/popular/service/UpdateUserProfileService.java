/*
 * Fetches the signed-in user's profile using a token passed in the intent rather than one read
 * from the database. It saves the profile and sends a local broadcast so the title bar reloads the
 * avatar; any failure is only logged.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 取登录用户的资料 (extra "token"), 存到本地后发 ACTION_EDIT_HEADIMG 让标题栏换头像
 */
public class UpdateUserProfileService extends IntentService {
	private static final String PROFILE_API = "/base/profile/v2/gUp";

	public UpdateUserProfileService() {
		super(UpdateUserProfileService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = intent.getStringExtra("token");
		if (StringUtils.isEmpty(token)) {
			return;
		}
		// Uses the SSL service URL resource, while the other services here use http_service_url.
		RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + PROFILE_API);
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		params.setConnectTimeout(1000 * 60);
		params.addBodyParameter("access_token", token);
		try {
			LoginUser user = LoginUser.fromJson(x.http().postSync(params, String.class));
			// A reply with error "0" but an empty uoid counts as failure: nothing is saved and no
			// broadcast is sent.
			if (user != null && "0".equals(user.getError()) && !StringUtils.isEmpty(user.getUoid())) {
				UserProfileDao.saveLoginUserInfo(x.getDb(MyApp.daoConfig), user);
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_EDIT_HEADIMG"));
			}
		} catch (Throwable e) {
			Log.i("profile", "UpdateUserProfileService#postSync@Throwable", e);
		}
	}
}
