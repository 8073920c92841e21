/*
 * One row of the local contact table, keyed by oid. Only the annotated fields are columns; the
 * four unannotated fields live in memory alone. Serializable, so a Contact can go into Intent or
 * Bundle extras.
 */
package com.dalvadex.popular.model.contacts;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 通讯录联系人 (好友或公众号). sortLetters 为索引字母 (A-Z 或 #), srt 为排序键.
 * dType / nCnt / tip1 / icon 只用于通讯录页的菜单行, 不入库.
 */
@Table(name = "contact")
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Not generated, so the caller supplies oid and a save with an existing oid targets the same
	 * row. PhoneContactsDAO.delFriendInfo deletes by this column.
	 */
	@Column(name = "oid", isId = true, autoGen = false)
	private String oid;
	@Column(name = "nm")
	private String nm;
	@Column(name = "note")
	private String note;
	@Column(name = "img")
	private String img;
	@Column(name = "tel")
	private String tel;
	@Column(name = "no")
	private String no;
	@Column(name = "gno")
	private String gno;
	@Column(name = "bv")
	private String bv;
	@Column(name = "isPublic")
	private String isPublic;
	/**
	 * Stored as given; nothing here derives sortLetters or srt from nm.
	 */
	@Column(name = "sortLetters")
	private String sortLetters;
	@Column(name = "srt")
	private String srt;

	private int dType;
	private int nCnt;
	private String tip1;
	private String icon;

	public String getOid() { return oid; }
	public void setOid(String oid) { this.oid = oid; }
	public String getNm() { return nm; }
	public void setNm(String nm) { this.nm = nm; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getNo() { return no; }
	public void setNo(String no) { this.no = no; }
	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
	public String getBv() { return bv; }
	public void setBv(String bv) { this.bv = bv; }
	public String getIsPublic() { return isPublic; }
	public void setIsPublic(String isPublic) { this.isPublic = isPublic; }
	public String getSortLetters() { return sortLetters; }
	public void setSortLetters(String sortLetters) { this.sortLetters = sortLetters; }
	public String getSrt() { return srt; }
	public void setSrt(String srt) { this.srt = srt; }
	public int getdType() { return dType; }
	public void setdType(int dType) { this.dType = dType; }
	public int getnCnt() { return nCnt; }
	public void setnCnt(int nCnt) { this.nCnt = nCnt; }
	public String getTip1() { return tip1; }
	public void setTip1(String tip1) { this.tip1 = tip1; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
}
