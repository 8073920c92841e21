/*
 * Holds the live-room category tag list decoded from JSON. fromJson catches any parse exception
 * and returns null, so a null result means the input could not be used.
 */
package com.dalvadex.popular.model.liveroom;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 直播间分类标签列表 (/god/bigdata/109636)
 */
public class LRoomHeadTags extends EntityData {
    /**
     * Stays null when the decoded JSON carries no tags, so check it before iterating.
     */
    private List<LRoomHeadTag> tags;

    public static LRoomHeadTags fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, LRoomHeadTags.class);
        } catch (Exception e) {
            return null;
        }
    }

    public List<LRoomHeadTag> getTags() { return tags; }
}
