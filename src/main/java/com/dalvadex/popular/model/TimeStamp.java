/*
 * Maps one time_stamp row, a string key with a stored timestamp string, and can be parsed from
 * JSON with the shared Gson.
 */
package com.dalvadex.popular.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 按键 (多为接口地址) 保存的时间戳
 */
@Table(name = "time_stamp")
public class TimeStamp {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is not generated, so callers set url through seturl before saving. A saveOrUpdate on
	 * an existing key replaces that row's lts.
	 */
	@Column(name = "url", isId = true, autoGen = false)
	private String url;
	/**
	 * Kept as a string; nothing here parses or compares it.
	 */
	@Column(name = "lts")
	private String lts;

	/** 不是 JSON 时返回 null */
	public static TimeStamp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TimeStamp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getUrl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}

	public String getLts() {
		return lts;
	}

	public void setLts(String lts) {
		this.lts = lts;
	}

}
