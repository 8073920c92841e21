/*
 * Screen for phone verification that shows its title and the raw "pay" extra as text, for example
 * "pay: Y" when the extra is Y.
 */
package com.dalvadex.popular.act.my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 验证手机号 ("pay"=Y 为重设支付密码): 显示标题和传入的参数
 */
public class VerifyPhoneNumAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_verify_phone);
		TextView tv = new TextView(this);
		tv.setText("pay: " + getIntent().getStringExtra("pay"));
		setContentView(tv);
	}
}
