/*
 * Friend or public-account profile that serves both as a Gson reply, with error and code from
 * EntityData, and as a my_friend row keyed by oid. Most fields have only getters, so they change
 * only through fromJson or a database load. oid, no, nm, img, note, tel and isViewAll have setters
 * for local edits before a save.
 */
package com.dalvadex.popular.model.contacts;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 好友/公众号资料; 本地存一份 (ContactDao.getFriend/saveMyFriend), 图片列表不存
 */
@Table(name = "my_friend")
public class MyFriend extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplied by the server, not generated. PhoneContactsDAO.delFriendInfo removes the row by
	 * this value.
	 */
	@Column(name = "oid", isId = true, autoGen = false)
	private String oid;
	@Column(name = "no")
	private String no;
	@Column(name = "nm")
	private String nm;
	@Column(name = "img")
	private String img;
	@Column(name = "bkImg")
	private String bkImg;
	@Column(name = "intr")
	private String intr;
	@Column(name = "note")
	private String note;
	@Column(name = "tel")
	private String tel;
	/**
	 * isf, isAdmin, isPublic and isViewAll are string columns, so callers compare text values, not
	 * booleans.
	 */
	@Column(name = "isf")
	private String isf;
	@Column(name = "isAdmin")
	private String isAdmin;
	@Column(name = "isPublic")
	private String isPublic;
	@Column(name = "isViewAll")
	private String isViewAll;
	@Column(name = "viewAllTips")
	private String viewAllTips;
	@Column(name = "tips")
	private String tips;
	@Column(name = "shareType")
	private String shareType;
	@Column(name = "gno")
	private String gno;
	@Column(name = "accMain")
	private String accMain;
	@Column(name = "csTel")
	private String csTel;
	/**
	 * favCnt is a count kept as a string column, so numeric use needs parsing by the caller.
	 */
	@Column(name = "favCnt")
	private String favCnt;
	@Column(name = "funcIntro")
	private String funcIntro;
	private List<String> imgs;

	/** 不是 JSON 时返回 null */
	public static MyFriend fromJson(String json) {
		try {
			// Malformed JSON yields null.
			return DataGson.getInstance().fromJson(json, MyFriend.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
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

	public String getBkImg() {
		return bkImg;
	}

	public String getIntr() {
		return intr;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIsf() {
		return isf;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public String getIsViewAll() {
		return isViewAll;
	}

	public void setIsViewAll(String isViewAll) {
		this.isViewAll = isViewAll;
	}

	public String getViewAllTips() {
		return viewAllTips;
	}

	public String getTips() {
		return tips;
	}

	public String getShareType() {
		return shareType;
	}

	public String getGno() {
		return gno;
	}

	public String getAccMain() {
		return accMain;
	}

	public String getCsTel() {
		return csTel;
	}

	public String getFavCnt() {
		return favCnt;
	}

	public String getFuncIntro() {
		return funcIntro;
	}

	public List<String> getImgs() {
		return imgs;
	}

}
