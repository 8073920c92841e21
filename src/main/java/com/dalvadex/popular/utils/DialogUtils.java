/*
 * Toasts and progress dialogs. Toasts may be requested from any thread and are reposted to the
 * main looper. Progress dialogs are kept in a static map by tag, so showing a tag replaces its
 * earlier dialog and dismissing looks the dialog up by tag.
 */
package com.dalvadex.popular.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.dalvadex.popular.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示和进度框. 进度框按 tag 记录, disProgress(tag) 关掉同一 tag 的
 */
public class DialogUtils {

	private static final String DEFAULT_TAG = "DialogUtils";

	/**
	 * Holds each shown dialog, and so its context, until disProgress is called for that tag. It is
	 * a plain HashMap, used from the main thread, where dialogs must be shown.
	 */
	private static final Map<String, MyProgressDialog> progress = new HashMap<String, MyProgressDialog>();

	private static final Handler main = new Handler(Looper.getMainLooper());

	/** 短提示; 可在工作线程调用 */
	public static void showMessage(Context context, String msg) {
		toast(context, msg, false);
	}

	/** 屏幕中间的短提示 */
	public static void showMessageCenter(Context context, String msg) {
		toast(context, msg, true);
	}

	private static void toast(final Context context, final String msg, final boolean center) {
		if (context == null) {
			return;
		}
		// Off the main thread, the same call is posted to the main looper and runs again there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			main.post(new Runnable() {
				@Override
				public void run() {
					toast(context, msg, center);
				}
			});
			return;
		}
		// Using the application context keeps the toast from holding on to an Activity.
		Toast t = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		if (center) {
			t.setGravity(Gravity.CENTER, 0, 0);
		}
		t.show();
	}

	/** 只有确定按钮的提示框 */
	public static void ShowConfirmDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static MyProgressDialog showProgress(Context context, String msg) {
		return showProgress(DEFAULT_TAG, context, msg, true);
	}

	public static MyProgressDialog showProgress(String tag, Context context, String msg, boolean cancelable) {
		// Closes any dialog already shown under this tag before its map entry is replaced.
		disProgress(tag);
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		progress.put(tag, dialog);
		dialog.show();
		return dialog;
	}

	/** 带文字的进度框 */
	public static MyProgressDialog showProgressWithContent(String tag, Context context, String content, boolean cancelable) {
		return showProgress(tag, context, content, cancelable);
	}

	public static void disProgress() {
		disProgress(DEFAULT_TAG);
	}

	public static void disProgress(String tag) {
		// The entry is removed from the map even when the dialog is no longer showing, so the tag
		// is always freed.
		MyProgressDialog dialog = progress.remove(tag);
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在的 Activity 已经关闭
			}
		}
	}
}
