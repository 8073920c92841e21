/*
 * A PlainAct that only supplies its title, the chatrows_title_ts_location string.
 */
package com.dalvadex.popular.act.chat.tripshare;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 旅行分享的位置
 */
public class TripShareLocationDetailAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_ts_location;
	}
}
