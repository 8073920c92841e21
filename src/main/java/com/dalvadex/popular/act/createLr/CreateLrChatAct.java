/*
 * Screen that only loads the plain layout and passes the create-group-chat label, the title view
 * and the left image view to BaseAct.initView.
 */
package com.dalvadex.popular.act.createLr;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 发起群聊 (关注页 + 菜单打开)
 */
public class CreateLrChatAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_plain);
		initView(getString(R.string.lb_create_lr_chat), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
	}
}
