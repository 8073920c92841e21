// Stand-in for the Sina Weibo SDK's WbShareCallback.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
	void onWbShareSuccess();

	void onWbShareCancel();

	void onWbShareFail();
}
