/*
 * Page for starting a vote; it supplies only its title to PlainAct.
 */
package com.dalvadex.popular.act.my.vote;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 发起投票
 */
public class MyCallVoteAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_call_vote;
	}
}
