/*
 * Settings page for a one-to-one chat; it only supplies its title to PlainAct.
 */
package com.dalvadex.popular.act.gpsetting;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 单聊设置: 显示这个单聊 (gp)
 */
public class GpSingleSettingAct extends PlainAct {
	@Override
	protected int getTitleRes() {
		return R.string.lb_gp_single_setting;
	}
}
