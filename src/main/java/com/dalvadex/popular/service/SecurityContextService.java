/*
 * Sets up the application-wide OSS client and the JPush push service when the service is started.
 * The OSS client is built only once and kept in the shared mApp.oss field, where other services
 * such as ShareCommitService read it. Its credential provider asks the server for a temporary STS
 * token each time the SDK needs credentials. To authorise that request it sends the logged-in
 * access token, or a cached temporary token when no login token exists. The JPush setup runs again
 * on every intent.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.oss.FederationToken;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上下文线程
 */
public class SecurityContextService extends IntentService {
	
	private static final String TAG = SecurityContextService.class.getSimpleName();

	/**
	 * The application object is set at the start of each intent and captured by the credential
	 * provider below.
	 */
	private MyApp mApp;
	
	public SecurityContextService() {
		super(SecurityContextService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mApp = (MyApp) getApplication();
		HttpUtil.getInstance();
		// Only the first intent after the process starts builds the client. Later intents reuse it
		// and skip straight to the JPush setup.
		if (mApp.oss == null) {
			ClientConfiguration conf = new ClientConfiguration();
			conf.setConnectionTimeout(30 * 1000); // 连接超时
			conf.setSocketTimeout(30 * 1000); // socket超时
			conf.setMaxConcurrentRequest(6); // 最大并发请求数
			conf.setMaxErrorRetry(3); // 失败后最大重试次数

			// The OSS SDK calls this provider whenever it needs fresh federation credentials. A
			// null return gives the SDK no credentials for that request.
			OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
				// This is a field of the provider. It is cleared before each request, so a
				// failed request never returns an earlier token.
				FederationToken tempToken;

				@Override
				public OSSFederationToken getFederationToken() {
					tempToken = null;
					try {
						// The token endpoint is the SSL base URL plus a fixed path. The request is
						// a form-encoded POST.
						String stsServer = MyApp.getContext().getString(R.string.http_ssl_service_url) + "/base/aliy/oss/gStsTk";
						RequestParams params = new RequestParams(stsServer);
					    params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					    String token = null;
					    // A non-empty login token is preferred. LoginDao.getToken is called once
					    // for the check and again to read the value.
					    if(!StringUtils.isEmpty(LoginDao.getToken(
				                    x.getDb(MyApp.daoConfig)))) {
					    	token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
					    }else{
					    	token = mApp.getCacheString("TEMP_TOKEN");
					    }
						 // Without either token no request is made and the provider returns null
						 // straight away.
						 if (token == null){
							    return null;
					    }
					    params.addBodyParameter("access_token", token);
					    final String response = x.http().postSync(params, String.class);
						// If this parse throws, the catch blocks leave tempToken null, so the
						// check below returns null.
						tempToken = FederationToken.fromJson(response);
					} catch (Exception e) {
					} catch (Throwable t) {
					}
					
					// Only a reply whose error field is exactly "0" counts as success. Its key id,
					// secret, security token and expiration are passed on unchanged.
					if (tempToken != null && "0".equals(tempToken.getError())) {
						return new OSSFederationToken(tempToken.getAccessKeyId(),
						tempToken.getAccessKeySecret(), tempToken.getSecurityToken(),
						tempToken.getExpiration());
					} else {
						// Any other outcome returns null.
						return null;
						}
					}
				
			};
			
			// The client is bound to the application context, the endpoint read from the
			// oss_host_id string, the provider above and the timeouts and retry limits set in
			// conf.
			mApp.oss = new OSSClient(mApp, MyApp.getContext().getString(R.string.oss_host_id), credentialProvider, conf);
		}
			// 极光推送设置
			JPushInterface.setDebugMode(false); // 关闭日志
			JPushInterface.init(MyApp.getContext()); // 初始化极光推送
			JPushInterface.setStatisticsEnable(true); // 开启统计
			JPushInterface.setLatestNotificationNumber(MyApp.getContext(), 2); // 设置保留的最近通知条数
	}
	
	@Override
	public void onDestroy() {
		// Logged so the end of each run shows in logcat.
		Log.i(TAG, "SecurityContextService=onDestroy");
		super.onDestroy();
	}
}
