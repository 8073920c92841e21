/*
 * Describes one live room that fromJson fills from JSON and that the xUtils mapping stores in the
 * lroom table, one row per gno. Each field has a getter and a setter. Only fields marked @Column
 * are stored. The three List fields are not stored, and no method in this class converts them to
 * or from their String columns.
 */
package com.dalvadex.popular.model.liveroom;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 直播间. 本地存在 lroom 表 (列表字段以 JSON 存入 admin/imgs/orgTags, 标签文字存入 tag, 首图存入 icon)
 */
@Table(name = "lroom")
public class LRoom extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * gno is the primary key and is not generated by the database, so set it before saving; two
	 * rooms with the same gno map to the same row.
	 */
	@Column(name = "gno", isId = true, autoGen = false)
	private String gno;
	@Column(name = "nm")
	private String nm;
	@Column(name = "usrNm")
	private String usrNm;
	@Column(name = "area")
	private String area;
	@Column(name = "oid")
	private String oid;
	@Column(name = "ico")
	private String ico;
	/**
	 * icon and ico are separate columns with separate setters; setting one never updates the
	 * other.
	 */
	@Column(name = "icon")
	private String icon;
	@Column(name = "img")
	private String img;
	/**
	 * imgs, admin and orgTags are plain String columns; this class does not parse or check their
	 * content.
	 */
	@Column(name = "imgs")
	private String imgs;
	@Column(name = "admin")
	private String admin;
	@Column(name = "orgTags")
	private String orgTags;
	@Column(name = "tag")
	private String tag;
	@Column(name = "changeSelected")
	private String changeSelected;
	/**
	 * readCnt is a String, not a number, so format or parse it where a number is needed.
	 */
	@Column(name = "readCnt")
	private String readCnt;
	@Column(name = "readCntColor")
	private String readCntColor;
	@Column(name = "isOffical")
	private String isOffical;
	@Column(name = "isService")
	private String isService;
	@Column(name = "msg")
	private String msg;
	/**
	 * fansCnt and rewardCnt are ints and start at 0 until set or loaded.
	 */
	@Column(name = "fansCnt")
	private int fansCnt;
	@Column(name = "rewardCnt")
	private int rewardCnt;
	/**
	 * red is a binary double, so decimal values are approximate; round it before display or
	 * comparison.
	 */
	@Column(name = "red")
	private double red;
	private List<String> igs;
	private List<String> adminIds;
	private List<LRoomTag> tags;

	/** 不是 JSON 时返回 null */
	public static LRoom fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LRoom.class);
		} catch (Exception e) {
			// Catches every Exception, not only non-JSON input, and returns null.
			return null;
		}
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getUsrNm() {
		return usrNm;
	}

	public void setUsrNm(String usrNm) {
		this.usrNm = usrNm;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getOrgTags() {
		return orgTags;
	}

	public void setOrgTags(String orgTags) {
		this.orgTags = orgTags;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getChangeSelected() {
		return changeSelected;
	}

	public void setChangeSelected(String changeSelected) {
		this.changeSelected = changeSelected;
	}

	public String getReadCnt() {
		return readCnt;
	}

	public void setReadCnt(String readCnt) {
		this.readCnt = readCnt;
	}

	public String getReadCntColor() {
		return readCntColor;
	}

	public void setReadCntColor(String readCntColor) {
		this.readCntColor = readCntColor;
	}

	public String getIsOffical() {
		return isOffical;
	}

	public void setIsOffical(String isOffical) {
		this.isOffical = isOffical;
	}

	public String getIsService() {
		return isService;
	}

	public void setIsService(String isService) {
		this.isService = isService;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getFansCnt() {
		return fansCnt;
	}

	public void setFansCnt(int fansCnt) {
		this.fansCnt = fansCnt;
	}

	public int getRewardCnt() {
		return rewardCnt;
	}

	public void setRewardCnt(int rewardCnt) {
		this.rewardCnt = rewardCnt;
	}

	public double getRed() {
		return red;
	}

	public void setRed(double red) {
		this.red = red;
	}

	public List<String> getIgs() {
		return igs;
	}

	public void setIgs(List<String> igs) {
		this.igs = igs;
	}

	/**
	 * Returns the stored list itself, or null when unset; changes made through it alter this room.
	 */
	public List<String> getAdminIds() {
		return adminIds;
	}

	public void setAdminIds(List<String> adminIds) {
		this.adminIds = adminIds;
	}

	public List<LRoomTag> getTags() {
		return tags;
	}

	public void setTags(List<LRoomTag> tags) {
		this.tags = tags;
	}

}
