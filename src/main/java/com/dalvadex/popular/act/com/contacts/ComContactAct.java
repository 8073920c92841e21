/*
 * Screen built on PlainAct whose only own code supplies the contacts title string resource.
 */
package com.dalvadex.popular.act.com.contacts;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 选择名片联系人
 */
public class ComContactAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_contacts;
	}
}
