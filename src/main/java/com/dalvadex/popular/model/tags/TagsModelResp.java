/*
 * Parses a reply holding a list of TagModel entries on top of the EntityData fields; tags stays
 * null when its key is absent, and fromJson returns null on failure.
 */
package com.dalvadex.popular.model.tags;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 标签列表的回复
 */
public class TagsModelResp extends EntityData {
	private static final long serialVersionUID = 1L;

	private List<TagModel> tags;

	public static TagsModelResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TagsModelResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<TagModel> getTags() {
		return tags;
	}
}
