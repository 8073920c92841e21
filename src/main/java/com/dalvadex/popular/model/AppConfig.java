/*
 * Maps one sy_config row, a string key with its string value, and can also be built from JSON with
 * the shared Gson.
 */
package com.dalvadex.popular.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 键值配置
 */
@Table(name = "sy_config")
public class AppConfig {
	private static final long serialVersionUID = 1L;

	/**
	 * With autoGen = false the caller must set confKey before saving. It is the row key that
	 * SyConfigDao's findById and deleteById use.
	 */
	@Column(name = "confKey", isId = true, autoGen = false)
	private String confKey;
	@Column(name = "confVal")
	private String confVal;

	/** 不是 JSON 时返回 null */
	public static AppConfig fromJson(String json) {
		try {
			// Any parse exception becomes null, so callers check for null.
			return DataGson.getInstance().fromJson(json, AppConfig.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getConfKey() {
		return confKey;
	}

	public void setConfKey(String confKey) {
		this.confKey = confKey;
	}

	public String getConfVal() {
		return confVal;
	}

	public void setConfVal(String confVal) {
		this.confVal = confVal;
	}

}
