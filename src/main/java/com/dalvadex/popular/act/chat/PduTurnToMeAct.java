/*
 * Gives PlainAct the title string resource for this screen.
 */
package com.dalvadex.popular.act.chat;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 把分享的产品转给我: 显示产品 (ps)
 */
public class PduTurnToMeAct extends PlainAct {
	@Override
	protected int getTitleRes() {
		return R.string.lb_pdu_turn_to_me;
	}
}
