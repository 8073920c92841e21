package com.dalvadex.popular.utils.abs;

/**
 * 倒计时结束的回调, 带上计时对应的 tmpid
 */
public interface CountDownCallBack {
	void onCountFinish(String tmpid);
}
