/*
 * Shows group settings and adds one button, which dissolves the group for its creator or leaves it
 * for a member. The button does not call the server itself. It broadcasts ACTION_GROUP_EXIT with
 * the gno and an isExit flag, then closes.
 */
package com.dalvadex.popular.act.gpsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;

/**
 * 群设置: 显示群的信息; 成员可以退群, 群主可以解散群 (由群聊界面确认并请求)
 */
public class GpSettingAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.lb_gp_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SyLR gp = (SyLR) getIntent().getSerializableExtra("gp");
		// Without the "gp" extra, no button is added.
		if (gp == null) {
			return;
		}
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		// The user counts as creator only when the stored uoid equals the group's oid. A missing
		// user or uoid means the user is treated as a member.
		final boolean isCreator = user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid());
		Button btn = new Button(this);
		btn.setId(R.id.btn_gp_exit);
		btn.setText(isCreator ? R.string.lb_dissgroup_title : R.string.lb_dellive_title);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_EXIT");
				intent.putExtra("gno", gp.getGno());
				// true asks to leave the group; false asks to dissolve it.
				intent.putExtra("isExit", !isCreator);
				LocalBroadcastManager.getInstance(GpSettingAct.this).sendBroadcast(intent);
				finish();
			}
		});
		ll_content.addView(btn);
	}
}
