/*
 * Base for server reply types. Gson fills its error and code in every subclass, and
 * BaseFmt.handleSyException reads code from a raw reply through fromJson.
 */
package com.dalvadex.popular.model;

import java.io.Serializable;

/**
 * 回复的公共部分: error ("0" 成功), code (出错时的数字代码)
 */
public class EntityData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String error;
	private String code;

	/** 不是 JSON 时返回 null */
	public static EntityData fromJson(String json) {
		try {
			// Returns null on malformed input instead of throwing.
			return DataGson.getInstance().fromJson(json, EntityData.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
