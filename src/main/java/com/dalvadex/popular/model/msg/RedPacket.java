/*
 * Decodes a red-packet payload from JSON into four read-only strings; fromJson returns null on any
 * parse error. With no setters, the sts and sign values passed back later are exactly the ones
 * received.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 红包消息的内容 (GMsg.msg): 红包号, 留言, 签名和时间戳 (领取时回传)
 */
public class RedPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pmid;
	private String nt;
	private String sts;
	private String sign;

	public static RedPacket fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, RedPacket.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getPmid() {
		return pmid;
	}

	public String getNt() {
		return nt;
	}

	public String getSts() {
		return sts;
	}

	public String getSign() {
		return sign;
	}
}
