/*
 * Serializable bean for one shared place, holding text address parts and a coordinate pair, each
 * with a getter and a setter and no checks.
 */
package com.dalvadex.popular.model.hispositon;

import java.io.Serializable;

/**
 * 发过分享的地点: 省 sta, 市 ct, 区 dist, 描述 des, 街道 str 和经纬度
 */
public class TripHisPosition implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sta;
	private String ct;
	private String dist;
	private String des;
	private String str;
	/**
	 * lng and lat are primitives that start at 0.0, so an unset coordinate looks the same as the
	 * real point 0,0.
	 */
	private double lng;
	private double lat;

	public String getSta() { return sta; }
	public void setSta(String sta) { this.sta = sta; }
	public String getCt() { return ct; }
	public void setCt(String ct) { this.ct = ct; }
	public String getDist() { return dist; }
	public void setDist(String dist) { this.dist = dist; }
	public String getDes() { return des; }
	public void setDes(String des) { this.des = des; }
	public String getStr() { return str; }
	public void setStr(String str) { this.str = str; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
}
