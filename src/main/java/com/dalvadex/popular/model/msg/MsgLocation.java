/*
 * Holds a location shared in a message and converts it to and from JSON. Unlike the static helpers
 * of the other payload classes here, toJson is an instance method that serializes this object.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 位置消息 (tp 30): des 地名, str 地址, img 地图图片, tp "10" 可导航, lng/lat 坐标
 */
public class MsgLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String des;
	private String str;
	private String img;
	/**
	 * A String, so the navigable check is an exact comparison with "10", not a numeric one.
	 */
	private String tp;
	/**
	 * Primitive doubles default to 0.0, so a reply missing its coordinates yields the point 0,0
	 * rather than null.
	 */
	private double lng;
	private double lat;

	public static MsgLocation fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MsgLocation.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String toJson() {
		return DataGson.getInstance().toJson(this);
	}

	public String getDes() { return des; }
	public void setDes(String des) { this.des = des; }
	public String getStr() { return str; }
	public void setStr(String str) { this.str = str; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getTp() { return tp; }
	public void setTp(String tp) { this.tp = tp; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
}
