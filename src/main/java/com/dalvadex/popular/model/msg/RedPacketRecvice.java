/*
 * Decodes the notice that a red packet was taken into three read-only strings, returning null on
 * any parse failure. With no setters, the values stay exactly as decoded.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 领红包的通知 (GMsg.msg): 红包类型, 领取人
 */
public class RedPacketRecvice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pType;
	private String gOid;
	private String gNm;

	public static RedPacketRecvice fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, RedPacketRecvice.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getpType() {
		return pType;
	}

	public String getgOid() {
		return gOid;
	}

	public String getgNm() {
		return gNm;
	}
}
