/*
 * Base Fragment that gives subclasses the application object, turns request errors into numeric
 * codes handled through AppException, and shows a reusable dialog leading to this app's system
 * settings page. Errors flow from handleSyException or handleSyMessage into exceptionHandler as
 * msg.what. The handler passes the code on only while the fragment still has an activity.
 */
package com.dalvadex.popular.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.app.exception.AppException;
import com.dalvadex.popular.model.EntityData;

import org.xutils.ex.HttpException;

/**
 * 应用内 Fragment 的基类: mApp, 请求异常处理, 权限设置提示
 */
public class BaseFmt extends Fragment {

	/**
	 * Static, so all fragment instances share one reference. It is set in both the constructor and
	 * onAttach.
	 */
	public static MyApp mApp;

	/**
	 * Built on the first call with the context given then, and reused by later calls.
	 */
	private AlertDialog toSettingDialog;

	public BaseFmt() {
		// ViewPager 可能在 onAttach 之前就调用 setUserVisibleHint, 那时子类已要用 mApp
		mApp = MyApp.getInstance();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mApp = (MyApp) context.getApplicationContext();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	protected Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After detach getActivity() is null, so the message is dropped.
			if (getActivity() != null) {
				AppException.httpError(msg.what, null).handle(getActivity());
			}
		}
	};

	/** what=1 的 obj: HttpException 按状态码处理, 否则按回复 JSON 的 code 处理 */
	protected void handleSyException(Object exception) {
		if (exception instanceof HttpException) {
			// An HTTP failure passes its status code straight through as msg.what.
			exceptionHandler.obtainMessage(((HttpException) exception).getCode(), null).sendToTarget();
		} else if (exception != null) {
			// Any other object is read as a JSON reply via toString(). For example, {"code":"401"}
			// sends 401, {"code":"x"} sends -1, and a reply with no code sends nothing.
			EntityData res = EntityData.fromJson(exception.toString());
			if (res != null && res.getCode() != null) {
				try {
					exceptionHandler.obtainMessage(Integer.parseInt(res.getCode()), null).sendToTarget();
				} catch (NumberFormatException e) {
					exceptionHandler.obtainMessage(-1, null).sendToTarget();
				}
			}
		}
	}

	/** 标签页的标题栏: 只设标题 (标签页不能返回, 左右按钮由各页自己设) */
	public void initView(String title, TextView tv_title, ImageView iv_left, ImageView iv_right, View view) {
		// Only the title is applied; the image and view arguments are not used here.
		if (tv_title != null && title != null && title.length() > 0) {
			tv_title.setText(title);
		}
	}

	/** 一律按服务器错误 (-1) 提示 */
	protected void handleSyMessage(Object exception) {
		exceptionHandler.obtainMessage(-1, null).sendToTarget();
	}

	/** 权限提示, 子类可改写成自己的对话框 */
	public void showPermissionDialog(Context mContext, String tip) {
		toPermissionSettingDialog(mContext, tip);
	}

	/** 提示缺少权限, 确定后打开本应用的系统设置页 */
	public void toPermissionSettingDialog(final Context mContext, String tip) {
		if (mContext == null) {
			return;
		}
		if (toSettingDialog == null) {
			toSettingDialog = new AlertDialog.Builder(mContext).create();
		}
		// show() must come before setContentView so the custom layout replaces the dialog's
		// default content. The child views looked up below exist only after that.
		toSettingDialog.show();
		toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
		// A transparent background lets the layout draw its own shape.
		toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView) toSettingDialog.findViewById(R.id.tv_content)).setText(tip);
		TextView tv_sure = (TextView) toSettingDialog.findViewById(R.id.tv_sure);
		tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
		// A new listener is set on every call, so a click uses the context from the latest call.
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toSettingDialog.dismiss();
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				// NEW_TASK is required when mContext is not an Activity, such as the application
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
				mContext.startActivity(intent);
			}
		});
	}
}
