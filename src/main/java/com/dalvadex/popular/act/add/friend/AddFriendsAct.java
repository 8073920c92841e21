/*
 * A menu screen whose four rows each start a different activity; rows and target classes are
 * paired by index in two parallel arrays.
 */
package com.dalvadex.popular.act.add.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.newfriend.search.NewFriendSearchAct;
import com.dalvadex.popular.act.qrc.RichScanAct;

/**
 * 添加好友 (关注页和通讯录的 + 打开): 按手机号找, 手机通讯录, 扫一扫, 我的二维码
 */
public class AddFriendsAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_friends);
		initView(getString(R.string.lb_add_friends), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
		// rows[i] opens acts[i], so the second row opens PhoneContactAct; both arrays must keep
		// the same length and order.
		int[] rows = { R.id.tv_search_by_tel, R.id.tv_phone_contacts, R.id.tv_scan, R.id.tv_my_code };
		final Class<?>[] acts = { NewFriendSearchAct.class, PhoneContactAct.class, RichScanAct.class, MyCodeAct.class };
		for (int i = 0; i < rows.length; i++) {
			// Captured as a final local in each pass so each listener starts its own class.
			final Class<?> act = acts[i];
			findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, act));
				}
			});
		}
	}
}
