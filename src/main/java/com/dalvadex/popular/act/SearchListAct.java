/*
 * Filters a subclass-supplied list as the user types. filterData rebuilds showList from allList
 * and notifies the adapter, which therefore has to be bound to showList. initSearch sets the
 * layout and title, keeps the adapter, shows everything once with an empty key, and then filters
 * again after each text change.
 */
package com.dalvadex.popular.act;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索本地列表的页面 (关注的群, 联系人, 我的群): 输入框和列表, 边输入边按名字过滤 (不分大小写).
 * 子类先填 allList, 用 showList 建好列表的 adapter, 再调用 initSearch
 */
public abstract class SearchListAct<T> extends BaseAct {

	/**
	 * Filled by the subclass before initSearch; filterData never changes it.
	 */
	protected List<T> allList = new ArrayList<T>();
	/**
	 * Cleared and refilled in place on every filter, so this same list object must back the
	 * adapter.
	 */
	protected List<T> showList = new ArrayList<T>();
	protected ListView lv_search;
	private BaseAdapter adapter;

	/** 一行可以被搜到的名字 (如名字和备注) */
	protected abstract String[] getNames(T item);

	protected void initSearch(int title, BaseAdapter adapter) {
		setContentView(R.layout.act_home_search);
		initView(getString(title), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
		this.adapter = adapter;
		lv_search = (ListView) findViewById(R.id.lv_search);
		lv_search.setAdapter(adapter);
		// An empty key matches every item with at least one non-null name; items whose names are
		// all null never show.
		filterData("");
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString());
			}
		});
	}

	/**
	 * The break stops at the first matching name, so each item is added at most once. Example: key
	 * "Li" becomes "li", and the names {"Alice", null} keep the item because "alice" contains it.
	 */
	private void filterData(String key) {
		showList.clear();
		key = key.toLowerCase();
		for (T item : allList) {
			for (String nm : getNames(item)) {
				if (nm != null && nm.toLowerCase().contains(key)) {
					showList.add(item);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
