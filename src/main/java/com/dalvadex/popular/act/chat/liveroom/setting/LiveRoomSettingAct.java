package com.dalvadex.popular.act.chat.liveroom.setting;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.gpsetting.GpSettingAct;

/**
 * 直播间设置: 和群设置一样, 显示直播间 (gp, gpNm), 主播可以解散, 其他人可以退出
 */
public class LiveRoomSettingAct extends GpSettingAct {
	@Override
	protected int getTitleRes() {
		return R.string.lb_live_room_setting;
	}
}
