/*
 * Reward detail screen; it only gives PlainAct its title resource.
 */
package com.dalvadex.popular.act.reward;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 群的打赏明细: 显示群号 (gno)
 */
public class RewardDetailAct extends PlainAct {
	@Override
	protected int getTitleRes() {
		return R.string.lb_reward_detail;
	}
}
