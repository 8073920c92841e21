/*
 * Passes the page views to MyViewPagerAdapter, with null for its second argument.
 */
package com.dalvadex.popular.act.chat.expression;

import android.view.View;

import com.dalvadex.popular.act.adapter.MyViewPagerAdapter;

import java.util.List;

/**
 * 表情面板的分页
 */
public class ExpressionPagerAdapter extends MyViewPagerAdapter {
	public ExpressionPagerAdapter(List<View> views) {
		super(views, null);
	}
}
