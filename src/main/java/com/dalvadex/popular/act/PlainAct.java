/*
 * Builds its whole layout in code: a title line from the subclass's string resource, then one
 * "key: value" line per intent extra, inside a scroll view.
 */
package com.dalvadex.popular.act;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvadex.popular.model.DataGson;

/**
 * 只显示标题和传入参数(extras)的简单页面，子类给出标题
 */
public abstract class PlainAct extends BaseAct {

	protected LinearLayout ll_content;

	protected abstract int getTitleRes();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitleRes());
		ll_content = new LinearLayout(this);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in raw pixels, not dp.
		ll_content.setPadding(32, 32, 32, 32);
		TextView tv_title = new TextView(this);
		tv_title.setTextSize(20);
		tv_title.setText(getTitleRes());
		ll_content.addView(tv_title);
		// A start with no extras shows only the title; extras appear in whatever order keySet
		// returns.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			for (String key : b.keySet()) {
				TextView tv = new TextView(this);
				// Strings, numbers, booleans and null print through String.valueOf, so an int
				// extra 3 shows as "3"; any other value goes through DataGson.
				Object v = b.get(key);
				// 对象参数 (如消息) 以 JSON 显示
				tv.setText(key + ": " + (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
						? String.valueOf(v) : DataGson.getInstance().toJson(v)));
				ll_content.addView(tv);
			}
		}
		ScrollView sv = new ScrollView(this);
		sv.addView(ll_content);
		setContentView(sv);
	}
}
