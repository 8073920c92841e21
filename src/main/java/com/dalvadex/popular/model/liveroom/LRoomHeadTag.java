/*
 * Serializable pair read through getters only; to get the ids, split gnos on commas, so "a,b"
 * gives a and b.
 */
package com.dalvadex.popular.model.liveroom;

import java.io.Serializable;

/**
 * 直播间分类标签 (/god/bigdata/109636): 标签名 tag 和属于它的直播间 gnos (逗号分隔)
 */
public class LRoomHeadTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tag;
    private String gnos;

    public String getTag() { return tag; }
    public String getGnos() { return gnos; }
}
