/*
 * Serializable bean for one live-room ad, with getters and setters for id, image, type code,
 * target URL and a nested goods link; the two constants hold the two type codes.
 */
package com.dalvadex.popular.model.group;

import java.io.Serializable;

/**
 * 直播间广告: tp "U" 打开 url, tp "P" 打开 purl 指向的商品
 */
public class LiveAds implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String LIVEAD_TYPE_U = "U";
	public static final String LIVEAD_TYPE_P = "P";
	private String adId;
	private String img;
	/**
	 * Compare tp against a constant first, as in LIVEAD_TYPE_U.equals(tp), so a null tp gives
	 * false instead of a NullPointerException.
	 */
	private String tp;
	private String url;
	private LiveAdsPurl purl;

	public String getAdId() { return adId; }
	public void setAdId(String adId) { this.adId = adId; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getTp() { return tp; }
	public void setTp(String tp) { this.tp = tp; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public LiveAdsPurl getPurl() { return purl; }
	public void setPurl(LiveAdsPurl purl) { this.purl = purl; }
}
