/*
 * Recharges coins. The screen, built in code, has a number field and a button. The button posts
 * the amount to the recharge order API, and a successful order opens PaymentChannelAct for a
 * result. Only when that screen returns RESULT_OK does this activity return RESULT_OK and close.
 */
package com.dalvadex.popular.act.my.Charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.pay.PaymentChannelAct;
import com.dalvadex.popular.model.pay.Payment;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 充值金币: 输入金额, 下单后去支付渠道; 付款成功才以 RESULT_OK 返回
 */
public class ChargeAct extends Activity {
	/**
	 * Request code that links the PaymentChannelAct result back to onActivityResult.
	 */
	private static final int PAY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_charge);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText amount = new EditText(this);
		amount.setId(R.id.et_charge_amount);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER);
		root.addView(amount);
		Button btn = new Button(this);
		btn.setId(R.id.btn_charge);
		btn.setText(R.string.lb_charge);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + "/god/order/v2/rchg");
				// Sent as typed. The number input type limits it to digits, but it may be empty.
				params.addBodyParameter("amt", amount.getText().toString());
				HttpUtil.getInstance().HttpPost(params, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only what 0 carries a reply to parse. Any other what, or an error other
						// than "0", leaves the user on this screen with no message.
						Payment pay = msg.what == 0 ? Payment.fromJson(msg.obj.toString()) : null;
						if (pay != null && "0".equals(pay.getError())) {
							startActivityForResult(new Intent(ChargeAct.this, PaymentChannelAct.class).putExtra("payData", pay), PAY);
						}
					}
				}, null);
			}
		});
		root.addView(btn);
		setContentView(root);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unconfirmed payment leaves this screen open for another try.
		if (requestCode == PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
