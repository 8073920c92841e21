/*
 * Shows the order from the "payData" extra and lets the user confirm payment. The button asks
 * OrderUtils.didPayFinish about the order code. On success it returns RESULT_OK to the caller,
 * such as ChargeAct, and closes. On failure it shows a not-paid message and keeps the screen open
 * so the user can try again.
 */
package com.dalvadex.popular.act.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.pay.Payment;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.orderutils.OrderUtils;

/**
 * 支付渠道: 显示订单 ("payData"), 付款经账单方确认 (这里的账单方不收款, 回复未付)
 */
public class PaymentChannelAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_pay);
		final Payment pay = (Payment) getIntent().getSerializableExtra("payData");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView info = new TextView(this);
		// The format string takes the order code, then the amount.
		info.setText(getString(R.string.lb_pay_order, pay.getOc(), pay.getAmt()));
		root.addView(info);
		Button btn = new Button(this);
		btn.setText(R.string.lb_pay);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderUtils.didPayFinish(PaymentChannelAct.this, pay.getOc(), new ActionCallbackListener<EntityData>() {
					@Override
					public void onSuccess(EntityData data) {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						// errorEvent and message are not shown; every failure shows the same
						// not-paid text.
						DialogUtils.showMessage(PaymentChannelAct.this, getString(R.string.lb_not_paid));
					}
				});
			}
		});
		root.addView(btn);
		setContentView(root);
	}
}
