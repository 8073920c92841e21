package com.dalvadex.popular.act.pay;

import android.support.v4.app.DialogFragment;

/**
 * 输入支付密码的对话框; 动作 (CLOSE / INPUT_FINISH / RESET) 交给 IOnClickActionListener
 */
public class WalletPayCreditFragment extends DialogFragment {

	public interface IOnClickActionListener {
		void onClick(String action, String value);
	}
}
