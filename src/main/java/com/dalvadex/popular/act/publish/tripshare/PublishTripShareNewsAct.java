/*
 * Screen for publishing news to a group; it only gives PlainAct its title resource.
 */
package com.dalvadex.popular.act.publish.tripshare;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.PlainAct;

/**
 * 发布新闻到群
 */
public class PublishTripShareNewsAct extends PlainAct {

	@Override
	protected int getTitleRes() {
		return R.string.chatrows_title_publish_news;
	}
}
