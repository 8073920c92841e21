package com.dalvadex.popular.model.location;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 定位结果. 本地存在 location 表, 最新一条 lts 最大
 */
@Table(name = "location")
public class LocationData extends EntityData {
	private static final long serialVersionUID = 1L;

	/** 本地库主键 */
	@Column(name = "id", isId = true, autoGen = true)
	private int dbId;

	/**
	 * Coordinates are primitive doubles, so a missing value reads as 0.0 and cannot be told apart
	 * from a real zero coordinate.
	 */
	@Column(name = "lng")
	private double lng;
	@Column(name = "lat")
	private double lat;
	@Column(name = "street")
	private String street;
	@Column(name = "prov")
	private String prov;
	@Column(name = "city")
	private String city;
	@Column(name = "cty")
	private String cty;
	/**
	 * Boxed Long, so it stays null until set, and a row saved without it has a null lts.
	 */
	@Column(name = "lts")
	private Long lts;

	/** 不是 JSON 时返回 null */
	public static LocationData fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LocationData.class);
		} catch (Exception e) {
			return null;
		}
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCty() {
		return cty;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	public Long getLts() {
		return lts;
	}

	public void setLts(Long lts) {
		this.lts = lts;
	}

}
