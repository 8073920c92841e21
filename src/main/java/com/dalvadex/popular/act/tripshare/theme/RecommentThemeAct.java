/*
 * Plain screen whose only customization is the title string resource it returns; everything else
 * comes from PlainAct.
 */
package com.dalvadex.popular.act.tripshare.theme;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 话题
 */
public class RecommentThemeAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_theme;
	}
}
