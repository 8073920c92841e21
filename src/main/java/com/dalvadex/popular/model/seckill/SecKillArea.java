/*
 * Holds a lid and nm pair. The empty constructor leaves both null, and the two-argument one lets
 * code build entries itself, such as the all-areas entry.
 */
package com.dalvadex.popular.model.seckill;

import java.io.Serializable;

/**
 * 秒杀地区: lid 为 "SecKillArea_All" 时表示全部地区
 */
public class SecKillArea implements Serializable {
    private static final long serialVersionUID = 1L;
    private String lid;
    private String nm;

    public SecKillArea() {
    }

    public SecKillArea(String lid, String nm) {
        this.lid = lid;
        this.nm = nm;
    }

    public String getLid() { return lid; }
    public String getNm() { return nm; }
}
