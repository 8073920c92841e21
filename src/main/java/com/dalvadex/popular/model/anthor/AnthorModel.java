/*
 * Anchor-status reply holding zb plus the inherited error and code.
 */
package com.dalvadex.popular.model.anthor;

import com.dalvadex.popular.model.EntityData;
import com.google.gson.Gson;

/**
 * 主播资格: zb "Y" 为主播
 */
public class AnthorModel extends EntityData {
	private String zb;

	/**
	 * Parses with the Gson the caller passes, not DataGson, and returns null on failure.
	 */
	public static AnthorModel fromJson(Gson gson, String json) {
		try {
			return gson.fromJson(json, AnthorModel.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getZb() { return zb; }
	public void setZb(String zb) { this.zb = zb; }
}
