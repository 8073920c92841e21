package com.dalvadex.popular.act.add.friend;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 添加好友 (关注页和通讯录的 + 打开)
 */
public class AddFriendsAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_plain);
		initView(getString(R.string.lb_add_friends), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
	}
}
