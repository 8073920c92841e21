/*
 * Decodes the logged-in user's profile from JSON and persists it as a row of login_user, keyed by
 * uoid. Every field, the key included, is a String mapped to the column named beside it. A decoded
 * object can therefore be saved without conversion, and a row read back has the same shape.
 * fromJson returns null instead of throwing when the text cannot be parsed.
 */
package com.dalvadex.popular.model.login;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户的资料. 本地存在 login_user 表 (一行)
 */
@Table(name = "login_user")
public class LoginUser extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is supplied rather than generated, so uoid must be set before the row is saved. A
	 * second save with the same uoid refers to the same row, which keeps one row per uoid.
	 */
	@Column(name = "uoid", isId = true, autoGen = false)
	private String uoid;
	@Column(name = "no")
	private String no;
	@Column(name = "nm")
	private String nm;
	/**
	 * img and bkImg hold whatever string the reply sends; nothing here checks or resolves them.
	 */
	@Column(name = "img")
	private String img;
	@Column(name = "bkImg")
	private String bkImg;
	/**
	 * tel, intr and the fields below are stored exactly as received; the class does no formatting
	 * or validation.
	 */
	@Column(name = "tel")
	private String tel;
	@Column(name = "intr")
	private String intr;
	@Column(name = "sx")
	private String sx;
	@Column(name = "bs")
	private String bs;
	@Column(name = "bv")
	private String bv;
	@Column(name = "mp")
	private String mp;
	@Column(name = "ut")
	private String ut;
	@Column(name = "zb")
	private String zb;

	/** 不是 JSON 时返回 null */
	public static LoginUser fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, LoginUser.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getUoid() {
		return uoid;
	}

	public void setUoid(String uoid) {
		this.uoid = uoid;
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

	public void setBkImg(String bkImg) {
		this.bkImg = bkImg;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIntr() {
		return intr;
	}

	public void setIntr(String intr) {
		this.intr = intr;
	}

	public String getSx() {
		return sx;
	}

	public void setSx(String sx) {
		this.sx = sx;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}

	public String getBv() {
		return bv;
	}

	public void setBv(String bv) {
		this.bv = bv;
	}

	public String getMp() {
		return mp;
	}

	public void setMp(String mp) {
		this.mp = mp;
	}

	public String getUt() {
		return ut;
	}

	public void setUt(String ut) {
		this.ut = ut;
	}

	public String getZb() {
		return zb;
	}

	public void setZb(String zb) {
		this.zb = zb;
	}

}
