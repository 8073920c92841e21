/*
 * Checks how HttpUtil hands results back. A reply reaches the Handler as what 0, carrying either
 * the body string or the caller's own RespData. A failure arrives as what 1 with an HttpException.
 * The signed-in token from LoginDao is sent with requests, and on a guest's 401 the guest token is
 * renewed once through the callback's onSuccess.
 */
package com.dalvadex.popular.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.utils.HttpUtil;

import org.junit.Test;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** HttpUtil: how replies, failures and the token reach the callers. */
public class HttpUtilTest extends AppTestBase {

	/**
	 * Filled on the main looper, and read by the waits in each test.
	 */
	private final List<Message> got = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the looper recycles the original once
			// handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};

	/**
	 * The URL is the http_service_url resource plus the path; pairs become body parameters and a
	 * trailing odd key is dropped.
	 */
	private RequestParams params(String path, String... kv) {
		RequestParams p = new RequestParams(app().getString(R.string.http_service_url) + path);
		for (int i = 0; i + 1 < kv.length; i += 2) p.addBodyParameter(kv[i], kv[i + 1]);
		return p;
	}

	private void waitReplies(int n) {
		waitFor(n + " replies", () -> got.size() >= n);
	}

	@Test
	public void replyReachesHandlerAsStringOrCallersRespData() {
		// With the three-argument overload, obj is the raw reply string.
		HttpUtil.getInstance().HttpPost(params("/god/groupLiveRoom/256733", "gnos", "L25001"), handler, null);
		waitReplies(1);
		assertEquals(0, got.get(0).what);
		assertTrue(((String) got.get(0).obj).contains("L25001"));

		RespData rd = new RespData();
		rd.setReqId("live");
		// With a RespData passed in, the same instance comes back with its result JSON filled and
		// its reqId left as set.
		HttpUtil.getInstance().HttpPost(params("/god/groupLiveRoom/256733", "gnos", "L25001"), handler, rd, null);
		waitReplies(2);
		assertEquals(0, got.get(1).what);
		assertSame(rd, got.get(1).obj);
		assertEquals("live", rd.getReqId());
		assertTrue(rd.getResultJson().contains("L25001"));
	}

	@Test
	public void signedInTokenIsSentAndRejectedTokenArrivesAsWhat1() {
		LoginDao.save(myApp().db, LoginResponse.fromJson("{\"access_token\":\"tk-alice\",\"token_type\":\"bearer\",\"openId\":\"u1001\"}"));
		// No RespData and no callback, so obj is the reply text that MyFriend parses.
		HttpUtil.getInstance().HttpPost(params("/god/friend/806971", "no", "bob"), handler, null, null);
		waitReplies(1);
		MyFriend bob = MyFriend.fromJson(got.get(0).obj.toString());
		assertEquals("0", bob.getError());
		assertEquals("Y", bob.getIsf());

		// Without a callback nothing is renewed: the rejected token arrives as what 1 holding a
		// 401 HttpException.
		LoginDao.save(myApp().db, LoginResponse.fromJson("{\"access_token\":\"expired\",\"token_type\":\"bearer\",\"openId\":\"u1001\"}"));
		HttpUtil.getInstance().HttpPost(params("/god/friend/806971", "no", "bob"), handler, null, null);
		waitReplies(2);
		assertEquals(1, got.get(1).what);
		assertEquals(401, ((HttpException) got.get(1).obj).getCode());
	}

	/** Resends on onSuccess, as the callers do, and counts the renewals. */
	private final int[] renewed = {0};
	private final HttpUtil.HttpCallBack resend = new HttpUtil.HttpCallBack() {
		@Override
		public void onSuccess(RequestParams params, Handler h, RespData respData) {
			renewed[0]++;
			HttpUtil.getInstance().HttpPost(params, h, respData, this);
		}

		@Override
		public void onFail(RequestParams params, Handler h, RespData respData) {
		}

		@Override
		public void getHttp(Callback.Cancelable cancelable) {
		}
	};

	/** A guest's 401 renews the guest token once (onSuccess, the caller resends); a second 401 is a failure, not a loop. */
	@Test
	public void guestTokenIsRenewedOnceThenTheFailureArrives() {
		// No login is stored, so the request goes as a guest; the renewal fills TEMP_TOKEN, and
		// the resend's 401 arrives as the failure.
		HttpUtil.getInstance().HttpPost(params("/god/friend/806971", "no", "bob"), handler, null, resend);
		waitReplies(1);
		assertEquals(1, renewed[0]);
		assertNotNull(myApp().getCacheString(Const.TEMP_TOKEN));
		assertEquals(1, got.get(0).what);
		assertEquals(401, ((HttpException) got.get(0).obj).getCode());
	}

	/** A stored guest token that the server no longer knows is renewed, and the resend carries the new one. */
	@Test
	public void staleStoredGuestTokenIsReplacedOnTheResend() {
		// A stored token of type anony that the server rejects is renewed once; the resend then
		// succeeds with what 0.
		LoginDao.save(myApp().db, LoginResponse.fromJson("{\"access_token\":\"tk-gone\",\"token_type\":\"anony\"}"));
		HttpUtil.getInstance().HttpPost(params("/god/friend/769175"), handler, null, resend);
		waitReplies(1);
		assertEquals(1, renewed[0]);
		assertEquals(0, got.get(0).what);
	}
}
