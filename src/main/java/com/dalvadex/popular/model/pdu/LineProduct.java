/*
 * Declares no fields of its own, so a parsed object carries only what EntityData reads; fromJson
 * returns null when parsing throws.
 */
package com.dalvadex.popular.model.pdu;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 线路产品 (/god/custrip/v2/gtd): code "200" 表示产品存在
 */
public class LineProduct extends EntityData {
	private static final long serialVersionUID = 1L;

	public static LineProduct fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LineProduct.class);
		} catch (Exception e) {
			return null;
		}
	}
}
