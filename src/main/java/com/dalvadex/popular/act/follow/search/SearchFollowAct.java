/*
 * Searches the followed groups stored locally by group name and opens a group chat from a result.
 * onCreate fills allList from GpDao before initSearch, so the search has data to filter into
 * showList. The adapter displays showList and the click handler reads from it. getNames supplies
 * the text each group is matched on.
 */
package com.dalvadex.popular.act.follow.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.SearchListAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.follow.FollowGpListAdapter;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.group.SyLR;

/**
 * 搜索关注的群 (关注页搜索框打开): 按群名过滤关注页的群和直播间, 点击进入群聊
 */
public class SearchFollowAct extends SearchListAct<SyLR> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allList.addAll(GpDao.findSyGp(mApp.db));
		initSearch(R.string.lb_search_follow, new FollowGpListAdapter(mApp, this, showList, LoginDao.getOpenId(mApp.db)));
		// 同关注页: 清掉未读, 进入群聊
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// showList is the filtered list, so the clicked position maps to the visible item,
				// not to allList.
				SyLR gp = showList.get(position);
				// Only groups with unread messages get the database update and the broadcast that
				// tells listeners to drop the new-message mark for this gno.
				if (gp.getUnRead() > 0) {
					GpDao.updateReadCountGroup(mApp.db, gp.getGno());
					Intent rm = new Intent("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
					rm.putExtra("gno", gp.getGno());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(rm);
				}
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gp.getGno());
				startActivity(intent);
			}
		});
	}

	@Override
	protected String[] getNames(SyLR gp) {
		return new String[] { gp.getNm() };
	}
}
