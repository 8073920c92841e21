/*
 * Shows a non-cancelable two-button dialog for a paid group and keeps it in the static myDialog,
 * so the caller's listeners can dismiss it. The buttons do nothing beyond the listeners passed in.
 */
package com.dalvadex.popular.utils.chatutils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.utils.StringUtils;

/**
 * 付费群的方案选择框: 充值或离开
 */
public class ChatFeeUtils {
	public static AlertDialog myDialog;

	public static void showAlertDialog(Context context, SyLR gp, String yxTips, View.OnClickListener chargeListener,
									   View.OnClickListener exitListener) {
		myDialog = new AlertDialog.Builder(context).create();
		// Back presses and outside taps do nothing, so one of the two listeners has to dismiss it.
		myDialog.setCancelable(false);
		myDialog.show();
		// The window content is set after show(), so the custom layout replaces the dialog's
		// default content.
		myDialog.getWindow().setContentView(R.layout.dialog_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv_content = (TextView) myDialog.getWindow().findViewById(R.id.tv_content);
		// The text comes from a non-blank yxTips first, then the group's tip, and is empty when gp
		// is null.
		tv_content.setText(!StringUtils.isEmpty(yxTips) ? yxTips : gp != null ? gp.geteTips() : "");
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_cancel.setText(context.getString(R.string.lb_donot_pay));
		tv_sure.setText(context.getString(R.string.lb_to_charge));
		tv_cancel.setOnClickListener(exitListener);
		tv_sure.setOnClickListener(chargeListener);
	}
}
