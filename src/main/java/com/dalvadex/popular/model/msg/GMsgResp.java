/*
 * Decodes a list of group messages from JSON. A parse failure returns null, and a reply without
 * msgs leaves the list null. setMsgs lets callers replace the decoded list.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 群消息列表 (/god/groupMsg/263213)
 */
public class GMsgResp extends EntityData {
	private List<GMsg> msgs;

	public static GMsgResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, GMsgResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<GMsg> getMsgs() { return msgs; }
	public void setMsgs(List<GMsg> msgs) { this.msgs = msgs; }
}
