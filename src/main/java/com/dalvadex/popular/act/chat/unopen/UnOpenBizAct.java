/*
 * A PlainAct that only supplies its title, the lb_un_open_biz string.
 */
package com.dalvadex.popular.act.chat.unopen;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 尚未开通的消息业务: 显示业务类型 (type)
 */
public class UnOpenBizAct extends PlainAct {
	@Override
	protected int getTitleRes() {
		return R.string.lb_un_open_biz;
	}
}
