/*
 * Decodes the recommended shares from JSON as a list of GMsg, returning null on a parse failure.
 * There is no setter, so the list stays as decoded.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 推荐的分享消息 (/god/groupMsg/367995), 新的在前
 */
public class TripShareAndTipsResp extends EntityData {
	private List<GMsg> msgs;

	public static TripShareAndTipsResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TripShareAndTipsResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<GMsg> getMsgs() { return msgs; }
}
