/*
 * Pages a fixed list of ready-made views: each page's key object is the view itself, added to the
 * pager on instantiate and removed on destroy.
 */
package com.dalvadex.popular.act.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一组现成 View 的 ViewPager 适配器
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity act;

	public MyViewPagerAdapter(List<View> views, Activity act) {
		this.views = views;
		this.act = act;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same view is
		// added again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
