/*
 * A serializable pair of tag text and color, filled through setters or by whatever builds it; no
 * parsing happens here.
 */
package com.dalvadex.popular.model.liveroom;

import java.io.Serializable;

/**
 * 直播间/商品标签: 文字 tag, 可选颜色 color (不带#的16进制)
 */
public class LRoomTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tag;
    /**
     * A value such as FF0000 has no leading #, so it must become #FF0000 before any parser that
     * expects #RRGGBB will accept it.
     */
    private String color;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
