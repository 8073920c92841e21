/*
 * Carries a numeric error code for failed requests, and also serves as a thread's
 * uncaught-exception handler. The factories build one kind or the other: httpError, noNetwork
 * (1000) and noAuth (401) set a code, while getAppExceptionHandler captures the current default
 * handler so it can forward to it. handle() turns a code into user feedback, and only -1, 401 and
 * 1000 have a branch.
 */
package com.dalvadex.popular.app.exception;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.utils.DialogUtils;

/**
 * 程序异常类 处理错误信息
 */
public class AppException extends Exception implements
		Thread.UncaughtExceptionHandler {

	private static final long serialVersionUID = 311900620322547220L;
	private int code;// 错误码

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		// Read once at construction, so this forwards to whatever default handler was installed
		// before it was made; the code-carrying constructor leaves this null.
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private AppException(int code, Exception excp) {
		super(excp);
		this.code = code;
	}

	/**
	 * 错误码
	 * 
	 * @return
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 网络异常
	 * 
	 * @param e
	 * @return
	 */
	public static AppException httpError(int code, Exception e) {
		return new AppException(code, e);
	}

	/**
	 * 无网络
	 * 
	 * @return
	 */
	public static AppException noNetwork() {
		return new AppException(1000, null);
	}

	/**
	 * 验证错误
	 * 
	 * @return
	 */
	public static AppException noAuth() {
		return new AppException(401, null);
	}

	/**
	 * 获取APP异常崩溃处理对象
	 * 
	 * @return
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Instances made with a code have no handler, so the throwable is not passed on from here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public void handle(Context mContext) {
		// A code with no case below, for example a 500 passed to httpError, gives no feedback at
		// all.
		switch (this.getCode()) {
			case -1:
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				break;
			case 401:
				MyApp.loginOut();
				//注销微信登陆
				MyApp.getInstance().api.unregisterApp();
				//注销qq接口
				MyApp.getInstance().mTencent.logout(mContext);
				//发送广播，删除首页用户信息
				Intent msgIntent = new Intent("com.dalvadex.popular.action.ACTION_DELETE_INDEX");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
				Intent intent = new Intent(mContext, LoginSpeAct.class);
				//标识为登出
				intent.putExtra("ex_logout", "Y");
				// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK,
				// so both flags are needed to leave the login screen as the only activity;
				// NEW_TASK also allows starting from a non-activity Context.
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			case 1000:
				Log.i("msg_err_1000",mContext.getString(R.string.msg_err_1000));
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_1000));
				break;
		}
	}

}
