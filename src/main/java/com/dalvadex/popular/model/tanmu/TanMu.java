/*
 * Plain Serializable holder for one TanMu entry: msgId, oid, nm, img, con and a long lts. Every
 * field has a getter and a setter, so an entry can be built by parsing or by hand; lts stays 0
 * when never set.
 */
package com.dalvadex.popular.model.tanmu;

import java.io.Serializable;

/**
 * 一条弹幕
 */
public class TanMu implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msgId;
	private String oid;
	private String nm;
	private String img;
	private String con;
	private long lts;

	public String getMsgId() { return msgId; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public String getOid() { return oid; }
	public void setOid(String oid) { this.oid = oid; }
	public String getNm() { return nm; }
	public void setNm(String nm) { this.nm = nm; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getCon() { return con; }
	public void setCon(String con) { this.con = con; }
	public long getLts() { return lts; }
	public void setLts(long lts) { this.lts = lts; }
}
