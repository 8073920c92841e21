/*
 * Shows the red-packet extras mid, sts, sign and nt as plain text, one "key: value" line each, in
 * that fixed order. A missing extra prints as "null" because the builder appends a null String
 * that way.
 */
package com.dalvadex.popular.act.redpaper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 领红包: 显示标题和红包的参数
 */
public class RedPaperTakeAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_msg_type_red_paper);
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "mid", "sts", "sign", "nt" }) {
			sb.append(key).append(": ").append(getIntent().getStringExtra(key)).append('\n');
		}
		TextView tv = new TextView(this);
		tv.setText(sb);
		setContentView(tv);
	}
}
