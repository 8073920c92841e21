package com.dalvadex.popular.act.contacts.search;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 搜索联系人 (通讯录搜索框打开)
 */
public class SearchContactAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_plain);
		initView(getString(R.string.lb_search_contact), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
	}
}
