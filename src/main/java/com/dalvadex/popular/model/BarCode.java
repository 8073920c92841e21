/*
 * Barcode lookup reply parsed with the shared Gson. success and gno have only getters and come
 * from the JSON, while error and code come from EntityData.
 */
package com.dalvadex.popular.model;

/**
 * 条形码查询 (/god/group/269899): success "0" 时 gno 为该商品所在的直播间
 */
public class BarCode extends EntityData {
	private static final long serialVersionUID = 1L;

	private String success;
	private String gno;

	public static BarCode fromJson(String json) {
		try {
			// Malformed JSON gives null instead of an exception.
			return DataGson.getInstance().fromJson(json, BarCode.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getSuccess() {
		return success;
	}

	public String getGno() {
		return gno;
	}
}
