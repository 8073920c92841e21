/*
 * Decodes one page of the live-room list from JSON into the room list and its two page counters.
 * It returns null instead of throwing when parsing fails.
 */
package com.dalvadex.popular.model.liveroom;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import java.util.List;

/**
 * 直播间列表的一页: datas, 页码 pn / 总页数 pt
 */
public class LRoomResp extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<LRoom> datas;
	/**
	 * pn and pt are primitive ints, so a reply that omits them reads as 0 rather than null.
	 */
	private int pn;
	private int pt;

	/** 不是 JSON 时返回 null */
	public static LRoomResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LRoomResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<LRoom> getDatas() {
		return datas;
	}

	public int getPn() {
		return pn;
	}

	public int getPt() {
		return pt;
	}

}
