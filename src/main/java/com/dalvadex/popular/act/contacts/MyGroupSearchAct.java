/*
 * Loads every group from GpDao into allList, lets SearchListAct filter them by name into showList,
 * and opens the tapped group's chat.
 */
package com.dalvadex.popular.act.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.SearchListAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.model.group.SyLR;

/**
 * 搜索我的群 (我的群搜索框打开): 按群名过滤我的群, 点击同我的群进入群聊
 */
public class MyGroupSearchAct extends SearchListAct<SyLR> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allList.addAll(GpDao.findMyGroupInLR(mApp.db));
		// Positions from MyGroupAdapter index showList, the filtered list it displays, so the
		// group number is read from showList and not from allList.
		initSearch(R.string.lb_search_my_group, new MyGroupAdapter(mContext, showList, new MyGroupAdapter.IMyGroupListener() {
			@Override
			public void onItemClick(int position, String action) {
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", showList.get(position).getGno());
				startActivity(intent);
				// The search screen closes itself after starting the chat, so it is not left in
				// the back stack.
				finish();
			}
		}));
	}

	@Override
	protected String[] getNames(SyLR gp) {
		return new String[] { gp.getNm() };
	}
}
