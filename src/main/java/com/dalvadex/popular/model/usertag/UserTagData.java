/*
 * Read-only holder for the oid, shape and boder strings; with no setters or constructor, only
 * deserialization fills them.
 */
package com.dalvadex.popular.model.usertag;

import java.io.Serializable;

/**
 * 官方用户头像标识 (SyConfig "USER_TAG" 中的一项)
 */
public class UserTagData implements Serializable {
    private String oid;
    private String shape;//square
    private String boder;//边框颜色, 不带#

    public String getOid() { return oid; }
    public String getShape() { return shape; }
    public String getBoder() { return boder; }
}
