package com.dalvadex.popular.act.follow.search;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 搜索关注的群 (关注页搜索框打开)
 */
public class SearchFollowAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_plain);
		initView(getString(R.string.lb_search_follow), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
	}
}
