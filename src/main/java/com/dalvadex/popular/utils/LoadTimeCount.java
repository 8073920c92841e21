/*
 * Counts down once and, when the time runs out, hands the stored tmpid to the callback. Ticks are
 * ignored. Nothing here starts the timer, so the owner must call the inherited start().
 */
package com.dalvadex.popular.utils;

import android.os.CountDownTimer;

import com.dalvadex.popular.utils.abs.CountDownCallBack;

/**
 * 发送超时检测: 计时结束时把 tmpid 交给回调
 */
public class LoadTimeCount extends CountDownTimer {
	private String tmpid;
	private CountDownCallBack callBack;

	public LoadTimeCount(long millisInFuture, long countDownInterval, String tmpid, CountDownCallBack callBack) {
		super(millisInFuture, countDownInterval);
		this.tmpid = tmpid;
		this.callBack = callBack;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		if (callBack != null) {
			callBack.onCountFinish(tmpid);
		}
	}
}
