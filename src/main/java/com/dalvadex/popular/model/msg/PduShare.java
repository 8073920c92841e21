/*
 * Decodes a product-share payload from JSON. There are only getters, so instances come only from
 * fromJson, which returns null instead of throwing on bad input. Fields absent from the JSON read
 * as null.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 产品分享消息的内容 (tp 50): 名称, 描述, 背景图, 链接, 产品号
 */
public class PduShare implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tid;
	private String uid;
	private String name;
	private String desc;
	private String bg;
	private String su;

	public static PduShare fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, PduShare.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTid() {
		return tid;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getBg() {
		return bg;
	}

	public String getSu() {
		return su;
	}
}
