/*
 * Shows a plain TextView listing the mid, lts, sign and nt intent extras under the red-packet
 * title.
 */
package com.dalvadex.popular.act.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 单聊红包页: 显示标题和红包的参数
 */
public class RedPacketWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_msg_type_red_paper);
		StringBuilder sb = new StringBuilder();
		// Each key becomes one "key: value" line; a missing extra is appended by StringBuilder as
		// the text "null".
		for (String key : new String[] { "mid", "lts", "sign", "nt" }) {
			sb.append(key).append(": ").append(getIntent().getStringExtra(key)).append('\n');
		}
		TextView tv = new TextView(this);
		tv.setText(sb);
		setContentView(tv);
	}
}
