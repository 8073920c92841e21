/*
 * A PlainAct whose only customization is its title, the chatrows_title_location_detail string.
 */
package com.dalvadex.popular.act.chat.location;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 位置消息详情
 */
public class AmapLocationDetailAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_location_detail;
	}
}
