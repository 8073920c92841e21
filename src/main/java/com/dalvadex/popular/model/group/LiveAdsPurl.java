/*
 * Serializable pair of ids, seller and goods, nested in a LiveAds through its purl field; both ids
 * have plain getters and setters.
 */
package com.dalvadex.popular.model.group;

import java.io.Serializable;

/**
 * 广告指向的商品: 卖家 oid, 商品 prodid
 */
public class LiveAdsPurl implements Serializable {
	private static final long serialVersionUID = 1L;
	private String oid;
	private String prodid;

	public String getOid() { return oid; }
	public void setOid(String oid) { this.oid = oid; }
	public String getProdid() { return prodid; }
	public void setProdid(String prodid) { this.prodid = prodid; }
}
