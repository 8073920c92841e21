/*
 * A ProgressDialog set to indeterminate when built, with a way to drop its dismiss and cancel
 * listeners.
 */
package com.dalvadex.popular.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 应用的进度框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}

	/** 关闭后清掉关闭监听, 不再触发 */
	public void clean() {
		// With null listeners, later dismiss or cancel calls run no callback.
		setOnDismissListener(null);
		setOnCancelListener(null);
	}
}
