/*
 * Reward sending screen; it only gives PlainAct its title resource.
 */
package com.dalvadex.popular.act.reward;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 打赏
 */
public class SendRewardAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_send_reward;
	}
}
