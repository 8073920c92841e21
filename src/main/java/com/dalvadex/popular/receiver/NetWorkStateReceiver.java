/*
 * Turns each system broadcast it receives into an in-app LocalBroadcastManager broadcast that says
 * whether any network is present.
 */
package com.dalvadex.popular.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.popular.utils.NetUtils;

/**
 * 网络变化: 转成本地广播 ACTION_DALVADEX_NET (有网) / ACTION_DALVADEX_NO_NET (断网)
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// NetUtils is queried on every call, so the same action is sent again when nothing has
		// changed; the intent carries no extras.
		String action = NetUtils.getNetworkType(context) == NetUtils.NETWORK_NONE
				? "com.dalvadex.popular.action.ACTION_DALVADEX_NO_NET"
				: "com.dalvadex.popular.action.ACTION_DALVADEX_NET";
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}
}
