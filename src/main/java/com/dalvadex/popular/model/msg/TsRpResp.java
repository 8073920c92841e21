/*
 * Parses a JSON reply into the shared EntityData fields plus a list of TsRp entries; fromJson
 * turns any parse failure into null, so callers must check for null.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 行程分享的评论/回复列表 (/god/groupMsg/323923, 285922)
 */
public class TsRpResp extends EntityData {
	private List<TsRp> coms;

	public static TsRpResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TsRpResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<TsRp> getComs() { return coms; }
	public void setComs(List<TsRp> coms) { this.coms = coms; }
}
