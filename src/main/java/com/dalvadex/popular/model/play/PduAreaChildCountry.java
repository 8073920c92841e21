/*
 * Serializable holder for one area string set through its setter; the value is stored as given
 * without checks.
 */
package com.dalvadex.popular.model.play;

import java.io.Serializable;

/**
 * 选中的地区 (ACTION_SEND_PURCHASE 的 "area")
 */
public class PduAreaChildCountry implements Serializable {
    private static final long serialVersionUID = 1L;
    private String area;

    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
}
