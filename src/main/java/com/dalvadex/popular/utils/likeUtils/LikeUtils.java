/*
 * Holds the like-screen helpers: a confirm dialog kept in the static myDialog, a once-a-day gate
 * per person stored in the app cache, a comma joiner for admin ids and the request that sets a
 * group's admins. isOutTime saves the time whenever it returns true, so calling it also records
 * the tip.
 */
package com.dalvadex.popular.utils.likeUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.group.setting.GpInfo;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

import java.util.List;

/**
 * 点赞相关: 确认框, 设副 (管理员) 的提示间隔和请求
 */
public class LikeUtils {
	public static AlertDialog myDialog;
	/** 同一个人一天只提示一次设副 */
	private static final long TIP_INTERVAL = 24 * 60 * 60 * 1000L;

	public static void ShowConfirmDialog(Context context, String tip, final View.OnClickListener okListener) {
		// The cancel button dismisses through the static field, which at click time points to the
		// most recently created dialog.
		myDialog = new AlertDialog.Builder(context).create();
		myDialog.show();
		// The content is set after show() so the custom layout replaces the default one.
		myDialog.getWindow().setContentView(R.layout.dialog_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView) myDialog.getWindow().findViewById(R.id.tv_content)).setText(tip);
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_cancel.setText(context.getString(R.string.lb_cancel));
		tv_sure.setText(context.getString(R.string.lb_ts_pull_adialog_ok));
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		tv_sure.setOnClickListener(okListener);
	}

	/** 距上次对这个人提示已超过一天: 返回 true 并记下这次 */
	public static boolean isOutTime(MyApp mApp, String oid) {
		// There is one cache key per oid, so the day is counted separately for each person.
		String key = "LIKE_ADMIN_TIP_" + oid;
		String last = mApp.getCacheString(key);
		long now = System.currentTimeMillis();
		// For example, a value saved 10 h ago gives 36,000,000 < 86,400,000, so it returns false
		// and writes nothing. With no saved value, or 25 h later, the current time is saved and
		// true is returned.
		if (last != null && now - Long.parseLong(last) < TIP_INTERVAL) {
			return false;
		}
		mApp.saveCache(key, String.valueOf(now));
		return true;
	}

	public static String getAdminOids(List<String> adminIds) {
		StringBuilder sb = new StringBuilder();
		if (adminIds != null) {
			for (String oid : adminIds) {
				// The separator goes only between items, so [a, b] gives "a,b", and a null or
				// empty list gives an empty string.
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(oid);
			}
		}
		return sb.toString();
	}

	public static void addAdmin(MyApp mApp, SyLR gp, Context context, String oids, final ActionCallbackListener<GpInfo> listener) {
		RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/groupLiveRoom/sAdmins");
		params.addBodyParameter("gno", gp.getGno());
		params.addBodyParameter("oids", oids);
		// new Handler() binds to the calling thread's looper, so this must be called from a looper
		// thread such as the UI thread, and the listener runs on that thread.
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GpInfo info = msg.what == 0 && msg.obj != null ? GpInfo.fromJson(msg.obj.toString()) : null;
				if (info != null && "0".equals(info.getError())) {
					listener.onSuccess(info);
				} else {
					// Failures carry the literal message "addAdmin" rather than server text, and a
					// null info gives code "-1".
					listener.onFailure(info != null ? info.getError() : "-1", "addAdmin");
				}
			}
		}, null);
	}
}
