/*
 * Parses a reply that holds the coin count as a raw string, added to the EntityData fields;
 * fromJson returns null on any parse failure.
 */
package com.dalvadex.popular.model.redpaper;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 用户的金币数
 */
public class RedpaperCoin extends EntityData {
	private static final long serialVersionUID = 1L;

	private String coin;

	public static RedpaperCoin fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, RedpaperCoin.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCoin() {
		return coin;
	}
}
