/*
 * Screen for setting or changing a password that shows its title and the raw "pay" extra as text,
 * for example "pay: null" when the extra is missing.
 */
package com.dalvadex.popular.act.my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 设置或修改密码 ("pay"=Y 为支付密码): 显示标题和传入的参数
 */
public class ChangPasswordAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_change_password);
		TextView tv = new TextView(this);
		tv.setText("pay: " + getIntent().getStringExtra("pay"));
		setContentView(tv);
	}
}
