package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import java.util.List;
import java.util.UUID;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群消息 (每次发消息的回复也是它). 本地存在 gmsg 表: 发送中的临时消息只有 tmpid, 没有 gmid
 */
@Table(name = "gmsg")
public class GMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	/** 本地库主键 */
	@Column(name = "id", isId = true, autoGen = true)
	private int dbId;

	/**
	 * An ordinary column, not the table key; dbId is the key.
	 */
	@Column(name = "gmid")
	private String gmid;
	@Column(name = "gno")
	private String gno;
	/**
	 * For a locally created message this is the random hex string from createTmpid. A message
	 * decoded from JSON keeps whatever value the reply carries, possibly null.
	 */
	@Column(name = "tmpid")
	private String tmpid;
	@Column(name = "tp")
	private String tp;
	@Column(name = "oid")
	private String oid;
	/**
	 * A single String column. Typed payloads are serialized into it with the toJson helpers of
	 * classes such as AudioMsg, SinglePic and TripShare, and read back with their fromJson.
	 */
	@Column(name = "msg")
	private String msg;
	@Column(name = "st")
	private String st;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;
	@Column(name = "ico")
	private String ico;
	@Column(name = "mid")
	private String mid;
	@Column(name = "sid")
	private String sid;
	@Column(name = "bf")
	private String bf;
	@Column(name = "col")
	private String col;
	@Column(name = "tags")
	private String tags;
	@Column(name = "title")
	private String title;
	/**
	 * These flags are Strings, not booleans, so any test must compare against the exact string the
	 * JSON supplies.
	 */
	@Column(name = "isAdmin")
	private String isAdmin;
	@Column(name = "isBs")
	private String isBs;
	@Column(name = "isVl")
	private String isVl;
	@Column(name = "isReq")
	private String isReq;
	@Column(name = "isSelected")
	private String isSelected;
	@Column(name = "gpType")
	private String gpType;
	@Column(name = "ver")
	private String ver;
	@Column(name = "left")
	private String left;
	/**
	 * lts, ults, glts, rlts and fvr are primitive longs, so any of them the JSON omits reads as 0.
	 */
	@Column(name = "lts")
	private long lts;
	@Column(name = "ults")
	private long ults;
	@Column(name = "glts")
	private long glts;
	@Column(name = "rlts")
	private long rlts;
	@Column(name = "fvr")
	private long fvr;
	/**
	 * rank, isPlay and showAllState are ints that default to 0. Being columns, their values
	 * survive a reload from the table.
	 */
	@Column(name = "rank")
	private int rank;
	@Column(name = "isPlay")
	private int isPlay;
	@Column(name = "showAllState")
	private int showAllState;
	/**
	 * Stored as a column, so this flag is saved and read back with the row instead of living only
	 * in memory.
	 */
	@Column(name = "committing")
	private boolean committing;
	private String error_description;
	private List<OrgTags> orgTags;
	private List<TsRp> rps;

	/** 不是 JSON 时返回 null */
	public static GMsg fromJson(String json) {
		try {
			// Fields the JSON lacks keep Java defaults: null for Strings and lists, 0 for numbers
			// and false for committing.
			return DataGson.getInstance().fromJson(json, GMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 新建发送中的消息时生成本地临时 id */
	public void createTmpid() {
		// A random UUID has 36 characters including four hyphens; removing them leaves 32 hex
		// digits. Each call replaces any earlier tmpid, so calling it again on a message already
		// saved loses the match with its stored row.
		tmpid = UUID.randomUUID().toString().replace("-", "");
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public String getGmid() {
		return gmid;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getTmpid() {
		return tmpid;
	}

	public void setTmpid(String tmpid) {
		this.tmpid = tmpid;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getBf() {
		return bf;
	}

	public void setBf(String bf) {
		this.bf = bf;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getIsBs() {
		return isBs;
	}

	public void setIsBs(String isBs) {
		this.isBs = isBs;
	}

	public String getIsVl() {
		return isVl;
	}

	public void setIsVl(String isVl) {
		this.isVl = isVl;
	}

	public String getIsReq() {
		return isReq;
	}

	public void setIsReq(String isReq) {
		this.isReq = isReq;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}

	public String getGpType() {
		return gpType;
	}

	public void setGpType(String gpType) {
		this.gpType = gpType;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public long getLts() {
		return lts;
	}

	public void setLts(long lts) {
		this.lts = lts;
	}

	public long getUlts() {
		return ults;
	}

	public void setUlts(long ults) {
		this.ults = ults;
	}

	public long getGlts() {
		return glts;
	}

	public void setGlts(long glts) {
		this.glts = glts;
	}

	public long getRlts() {
		return rlts;
	}

	public void setRlts(long rlts) {
		this.rlts = rlts;
	}

	public long getFvr() {
		return fvr;
	}

	public void setFvr(long fvr) {
		this.fvr = fvr;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public int getShowAllState() {
		return showAllState;
	}

	public void setShowAllState(int showAllState) {
		this.showAllState = showAllState;
	}

	public boolean isCommitting() {
		return committing;
	}

	public void setCommitting(boolean committing) {
		this.committing = committing;
	}

	public String getError_description() {
		return error_description;
	}

	public void setError_description(String error_description) {
		this.error_description = error_description;
	}

	public List<OrgTags> getOrgTags() {
		return orgTags;
	}

	public void setOrgTags(List<OrgTags> orgTags) {
		this.orgTags = orgTags;
	}

	public List<TsRp> getRps() {
		return rps;
	}

	public void setRps(List<TsRp> rps) {
		this.rps = rps;
	}

}
