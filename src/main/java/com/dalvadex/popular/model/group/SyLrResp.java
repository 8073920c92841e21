/*
 * Parses one response into four values, each with a getter and a setter that hand out or replace
 * the stored reference.
 */
package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 游客的群列表: groups, 直播禁言时间 liveBanTime, 要删除的系统消息 msgsToDelete, 直播间提示 liveRmTips
 */
public class SyLrResp extends EntityData {
	/**
	 * The elements are SyLR, which implements Comparable, so a non-null list can go straight to
	 * Collections.sort to get the display order.
	 */
	private List<SyLR> groups;
	private String liveBanTime;
	private List<String> msgsToDelete;
	private List<String> liveRmTips;

	public static SyLrResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SyLrResp.class);
		} catch (Exception e) {
			// Returns null on any parse Exception.
			return null;
		}
	}

	public List<SyLR> getGroups() { return groups; }
	public void setGroups(List<SyLR> groups) { this.groups = groups; }
	public String getLiveBanTime() { return liveBanTime; }
	public void setLiveBanTime(String liveBanTime) { this.liveBanTime = liveBanTime; }
	public List<String> getMsgsToDelete() { return msgsToDelete; }
	public void setMsgsToDelete(List<String> msgsToDelete) { this.msgsToDelete = msgsToDelete; }
	public List<String> getLiveRmTips() { return liveRmTips; }
	public void setLiveRmTips(List<String> liveRmTips) { this.liveRmTips = liveRmTips; }
}
