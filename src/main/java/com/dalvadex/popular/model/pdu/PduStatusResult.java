/*
 * Adds one read-only status string to the EntityData reply fields; status stays null when its key
 * is absent, and fromJson returns null on any parse failure.
 */
package com.dalvadex.popular.model.pdu;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 产品状态检查 (/god/custrip/v2/chkSt): code "200" 且 status "Y" 为在售
 */
public class PduStatusResult extends EntityData {
	private String status;

	public static PduStatusResult fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PduStatusResult.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getStatus() { return status; }
}
