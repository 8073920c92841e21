/*
 * Parses a reply holding a list of TanMu entries on top of the EntityData fields; the list is
 * returned as parsed, and fromJson returns null on any failure.
 */
package com.dalvadex.popular.model.tanmu;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 弹幕列表, 新的在前
 */
public class TanMuResp extends EntityData {
	private List<TanMu> tanmus;

	public static TanMuResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TanMuResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<TanMu> getTanmus() { return tanmus; }
	public void setTanmus(List<TanMu> tanmus) { this.tanmus = tanmus; }
}
