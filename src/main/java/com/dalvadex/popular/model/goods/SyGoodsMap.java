/*
 * Holds one map point for a goods item as a plain serializable bean: a name, latitude, longitude
 * and a zoom level, plus goods fields copied in through setters. It has no logic; getters return
 * fields and setters overwrite them.
 */
package com.dalvadex.popular.model.goods;

import java.io.Serializable;

/**
 * 商品的一个地点: nm 为地标分类名, adrLev 为地图缩放级别; prodId/pic/battHot/battSale 由地图页从商品复制过来
 */
public class SyGoodsMap implements Serializable {
    private static final long serialVersionUID = 1L;
    private String nm;
    private double lat;
    private double lng;
    /**
     * adrLev has a getter but no setter in this class, so callers cannot assign it through this
     * class.
     */
    private double adrLev;
    private String prodId;
    private String pic;
    private String battHot;
    private String battSale;

    public String getNm() { return nm; }
    public void setNm(String nm) { this.nm = nm; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public double getAdrLev() { return adrLev; }
    public String getProdId() { return prodId; }
    public void setProdId(String prodId) { this.prodId = prodId; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getBattHot() { return battHot; }
    public void setBattHot(String battHot) { this.battHot = battHot; }
    public String getBattSale() { return battSale; }
    public void setBattSale(String battSale) { this.battSale = battSale; }
}
