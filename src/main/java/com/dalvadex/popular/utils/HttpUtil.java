/*
 * Singleton POST helper: HttpPost fills in the current token, posts asynchronously through xUtils
 * and reports the result to a Handler. For guest sessions, a 401 with a callback starts
 * renewGuestToken, which fetches and caches a new guest token and tells the caller to resend. The
 * renewed map remembers which requests got that one retry. The resend therefore uses the cached
 * guest token, and a second 401 goes to the Handler.
 */
package com.dalvadex.popular.utils;

import android.os.Handler;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.login.LoginResponse;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有接口请求的入口 (POST, 自动带 access_token).
 * <p>
 * 回复交给 Handler: what=0 成功, obj 为回复字符串; 调用方传了 RespData 时 obj 就是那个 RespData
 * (resultJson 已填, reqId/obj/index 原样保留). what=1 失败, obj 为 xUtils 的异常 (HttpException 带状态码);
 * 传了 RespData 时失败也交回那个 RespData.
 * <p>
 * HttpCallBack.onSuccess 的意思是"令牌已更新, 请重发": 游客令牌 (未登录或 token_type "anony")
 * 被服务器以 401 拒绝时, 先从 /passport/anony/token 取新的游客令牌 (存到缓存 TEMP_TOKEN) 再回调
 * onSuccess; 取令牌失败回调 onFail. 每个请求只更新一次: 重发后仍是 401 (或已登录用户的 401,
 * 或没有回调) 就按 what=1 交给 Handler, 由 AppException 处理 401 (退出登录). 所以重发不会死循环.
 */
public class HttpUtil {

	public interface HttpCallBack {
		/** 令牌已更新, 调用方可重发同一请求 */
		void onSuccess(RequestParams params, Handler handler, RespData respData);

		/** 令牌更新失败 */
		void onFail(RequestParams params, Handler handler, RespData respData);

		/** 请求发出后交回可取消的句柄 */
		void getHttp(Callback.Cancelable cancelable);
	}

	private static final String ANONY_TOKEN_API = "/passport/anony/token";

	private static HttpUtil instance;

	/** 后台任务用的缓存线程池 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();

	/** 已因更新令牌重发过的请求 */
	private final Map<RequestParams, Boolean> renewed = Collections.synchronizedMap(new WeakHashMap<RequestParams, Boolean>());

	private HttpUtil() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void HttpPost(RequestParams params, Handler handler, RespData respData) {
		HttpPost(params, handler, respData, null);
	}

	public void HttpPost(final RequestParams params, final Handler handler, final RespData respData,
			final HttpCallBack callBack) {
		DbManager db = x.getDb(MyApp.daoConfig);
		String token = LoginDao.getToken(db);
		// The cached guest token is used when no login token is stored, or when this request is
		// the resend after a renewal.
		if (StringUtils.isEmpty(token) || renewed.containsKey(params)) {
			token = MyApp.getInstance().getCacheString(Const.TEMP_TOKEN);
		}
		LoginResponse login = LoginDao.getLoginInfo(db);
		// Guest means no login record, no access token in it, or token_type "anony"; only guests
		// get a renewal.
		final boolean guest = login == null || StringUtils.isEmpty(login.getAccess_token()) || "anony".equals(login.getToken_type());
		// 重发时换成当前令牌
		params.removeParameter("access_token");
		// With no token at all, the request goes out without access_token.
		if (!StringUtils.isEmpty(token)) {
			params.addBodyParameter("access_token", token);
		}
		// Results arrive asynchronously. The cancelable is handed to callBack.getHttp so the
		// caller can cancel the request.
		Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// Clears the retry mark, so a later send of the same params may renew again.
				renewed.remove(params);
				if (respData != null) {
					respData.setResultJson(result);
					send(handler, 0, respData);
				} else {
					send(handler, 0, result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// put both marks the request and tests it: it returns null only the first time, so
				// a resend that still gets 401 falls through to what=1. The conditions before it
				// short-circuit, so errors that are not guest 401s never mark the request.
				if (callBack != null && guest && ex instanceof HttpException && ((HttpException) ex).getCode() == 401
						&& renewed.put(params, Boolean.TRUE) == null) {
					// On this path nothing reaches the Handler; the outcome goes to callBack
					// instead.
					renewGuestToken(params, handler, respData, callBack);
					return;
				}
				renewed.remove(params);
				// 传了 RespData 的调用方在判断 what 之前就把 obj 当 RespData 用
				send(handler, 1, respData != null ? respData : ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		if (callBack != null) {
			callBack.getHttp(cancelable);
		}
	}

	private void renewGuestToken(final RequestParams params, final Handler handler, final RespData respData,
			final HttpCallBack callBack) {
		// The token request carries no parameters and uses the plain service URL.
		RequestParams tp = new RequestParams(MyApp.getContext().getString(R.string.http_service_url) + ANONY_TOKEN_API);
		x.http().post(tp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LoginResponse resp = LoginResponse.fromJson(result);
				// A reply counts only with error "0" and a non-empty token. The new token is
				// cached as TEMP_TOKEN before onSuccess, so the resend picks it up.
				if (resp != null && "0".equals(resp.getError()) && !StringUtils.isEmpty(resp.getAccess_token())) {
					MyApp.getInstance().saveCache(Const.TEMP_TOKEN, resp.getAccess_token());
					callBack.onSuccess(params, handler, respData);
				} else {
					callBack.onFail(params, handler, respData);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure of the token request itself also ends in onFail, and the Handler is
				// not told.
				callBack.onFail(params, handler, respData);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private static void send(Handler handler, int what, Object obj) {
		// A null Handler silently drops the result.
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
