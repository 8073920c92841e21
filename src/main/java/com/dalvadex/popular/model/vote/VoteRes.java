/*
 * Parses a vote message's JSON content into title, img and url strings that have getters only;
 * fromJson returns null when parsing throws, so callers must check the result.
 */
package com.dalvadex.popular.model.vote;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 投票消息的内容 (tp 180)
 */
public class VoteRes implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String img;
	private String url;

	public static VoteRes fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, VoteRes.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}
