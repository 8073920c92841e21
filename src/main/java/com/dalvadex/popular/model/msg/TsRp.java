/*
 * Represents one comment or reply on a trip share, decodable from JSON and stored as a row of
 * ts_rp keyed by cid. A GMsg holds such entries in its rps list, but that list is not a gmsg
 * column. Comments therefore reach storage only when saved as TsRp rows themselves, and the mid
 * column ties each row back to its share.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 行程分享的一条评论/回复: cid, 所属分享 mid, 评论人 oid/mn, 被回复人 oidRel/mnRel, 内容 txt. 本地存在 ts_rp 表
 */
@Table(name = "ts_rp")
public class TsRp extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplied, not generated, so cid must be set before saving. A second save with the same cid
	 * refers to the same row.
	 */
	@Column(name = "cid", isId = true, autoGen = false)
	private String cid;
	@Column(name = "mid")
	private String mid;
	@Column(name = "oid")
	private String oid;
	@Column(name = "mn")
	private String mn;
	@Column(name = "oidRel")
	private String oidRel;
	@Column(name = "mnRel")
	private String mnRel;
	@Column(name = "txt")
	private String txt;
	/**
	 * Primitive long, so a comment without a time reads as 0.
	 */
	@Column(name = "lts")
	private long lts;

	/** 不是 JSON 时返回 null */
	public static TsRp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TsRp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getMn() {
		return mn;
	}

	public void setMn(String mn) {
		this.mn = mn;
	}

	public String getOidRel() {
		return oidRel;
	}

	public void setOidRel(String oidRel) {
		this.oidRel = oidRel;
	}

	public String getMnRel() {
		return mnRel;
	}

	public void setMnRel(String mnRel) {
		this.mnRel = mnRel;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public long getLts() {
		return lts;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

}
