/*
 * Decodes a text payload from JSON into its text and aoid, returning null instead of throwing on
 * bad input. The setters let the same object be filled by hand.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 文字消息 (tp 80) 的内容
 */
public class SingleText implements Serializable {
	private static final long serialVersionUID = 1L;
	private String text;
	private String aoid;

	public static SingleText fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SingleText.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getAoid() { return aoid; }
	public void setAoid(String aoid) { this.aoid = aoid; }
}
