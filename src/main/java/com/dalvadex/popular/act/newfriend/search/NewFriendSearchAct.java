/*
 * Finds a person by phone number. The trimmed input is wrapped in a MyFriend that carries only the
 * tel and passed to FriendInfoAct as "myFriend". An empty input shows a message and opens nothing.
 */
package com.dalvadex.popular.act.newfriend.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.StringUtils;

/**
 * 按手机号找朋友: 输入手机号, 打开 FriendInfoAct (按 tel 向服务器查这个人, 可加好友)
 */
public class NewFriendSearchAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_friend_search);
		initView(getString(R.string.lb_search_friend_by_tel), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
		final EditText et_tel = (EditText) findViewById(R.id.et_tel);
		findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, input made only of spaces counts as empty.
				String tel = et_tel.getText().toString().trim();
				if (StringUtils.isEmpty(tel)) {
					DialogUtils.showMessage(mContext, getString(R.string.lb_tel_empty));
					return;
				}
				MyFriend mf = new MyFriend();
				mf.setTel(tel);
				Intent intent = new Intent(mContext, FriendInfoAct.class);
				intent.putExtra("myFriend", mf);
				startActivity(intent);
			}
		});
	}
}
