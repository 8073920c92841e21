/*
 * Label name and image, set once in the constructor and never changed afterwards. Serializable, so
 * labels can travel in Intent extras.
 */
package com.dalvadex.popular.model.contacts.label;

import java.io.Serializable;

/**
 * 好友标签: 名称 nm 和图标 img (可为空)
 */
public class FriendLabel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String nm;
    private String img;

    public FriendLabel(String nm, String img) {
        this.nm = nm;
        this.img = img;
    }

    public String getNm() { return nm; }
    public String getImg() { return img; }
}
