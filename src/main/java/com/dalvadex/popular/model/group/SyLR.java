/*
 * Represents one conversation entry that fromJson fills from JSON and that the xUtils table
 * mapping stores, one row per gno. Every column field has a getter and a setter. compareTo ranks
 * entries first by the class from sortClass and then by lt, larger first. Changing tp, beMineLive,
 * isTop or lt through setters does not reorder a list that already holds the entry; that list must
 * be sorted again.
 */
package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群 (聊天群、直播间、好友会话、公众号). 本地存在 sy_group 表
 */
@Table(name = "sy_group")
public class SyLR extends EntityData implements Comparable<SyLR> {
	private static final long serialVersionUID = 1L;

	/**
	 * gno is the primary key, and with isId=true and autoGen=false the database does not generate
	 * it, so it must be set before the object is stored.
	 */
	@Column(name = "gno", isId = true, autoGen = false)
	private String gno;
	@Column(name = "nm")
	private String nm;
	@Column(name = "ico")
	private String ico;
	@Column(name = "oid")
	private String oid;
	@Column(name = "tp")
	private String tp;
	@Column(name = "otp")
	private String otp;
	@Column(name = "st")
	private String st;
	@Column(name = "isTop")
	private String isTop;
	@Column(name = "isService")
	private String isService;
	@Column(name = "isPublic")
	private String isPublic;
	@Column(name = "isOffical")
	private String isOffical;
	@Column(name = "isProduct")
	private String isProduct;
	@Column(name = "isPassYx")
	private String isPassYx;
	@Column(name = "yxTips")
	private String yxTips;
	@Column(name = "eTips")
	private String eTips;
	@Column(name = "tips")
	private String tips;
	@Column(name = "tipsUrl")
	private String tipsUrl;
	@Column(name = "ep")
	private String ep;
	@Column(name = "pushSt")
	private String pushSt;
	@Column(name = "msgOpenId")
	private String msgOpenId;
	@Column(name = "ltMsg")
	private String ltMsg;
	@Column(name = "targetOid")
	private String targetOid;
	@Column(name = "serviceProId")
	private String serviceProId;
	@Column(name = "serviceProDate")
	private String serviceProDate;
	@Column(name = "bg")
	private String bg;
	@Column(name = "beMineLive")
	private int beMineLive;
	@Column(name = "unRead")
	private int unRead;
	@Column(name = "pc")
	private int pc;
	@Column(name = "lt")
	private long lt;

	/** 不是 JSON 时返回 null */
	public static SyLR fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SyLR.class);
		} catch (Exception e) {
			// Catches every Exception, not just non-JSON text, so any parse failure returns null.
			return null;
		}
	}

	/** 排序: 自己的直播群 (tp 25, beMineLive 1) 在前, 然后置顶的, 其余; 同类按 lt 新到旧 */
	@Override
	public int compareTo(SyLR o) {
		// Subtracting cannot overflow because sortClass returns only 0, 1 or 2, and a negative c
		// puts this entry first. Example: a live entry in class 0 with lt 100 against a pinned
		// entry in class 1 with lt 500 gives c = -1, so the older live entry still comes first.
		int c = sortClass() - o.sortClass();
		// The arguments are swapped so a larger lt sorts first: this lt 200 against another lt 300
		// gives Long.compare(300, 200) = 1, which puts this entry after. Equal class and equal lt
		// return 0, and a stable sort such as Collections.sort keeps their input order.
		return c != 0 ? c : Long.compare(o.lt, lt);
	}

	private int sortClass() {
		// Calling equals on the literal makes a null tp simply fail the test; an entry with tp
		// "25" but beMineLive 0 falls through to the isTop check.
		if ("25".equals(tp) && beMineLive == 1) {
			return 0;
		}
		// Only the exact string "Y" gives class 1; "y", "N" or null all give class 2.
		return "Y".equals(isTop) ? 1 : 2;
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

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTp() {
		return tp;
	}

	/**
	 * A new tp can move the entry into or out of class 0, so re-sort any list that holds it.
	 */
	public void setTp(String tp) {
		this.tp = tp;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getIsTop() {
		return isTop;
	}

	/**
	 * Changing isTop moves the entry between sort classes 1 and 2, so re-sort any list that holds
	 * it.
	 */
	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getIsService() {
		return isService;
	}

	public void setIsService(String isService) {
		this.isService = isService;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getIsOffical() {
		return isOffical;
	}

	public void setIsOffical(String isOffical) {
		this.isOffical = isOffical;
	}

	public String getIsProduct() {
		return isProduct;
	}

	public void setIsProduct(String isProduct) {
		this.isProduct = isProduct;
	}

	public String getIsPassYx() {
		return isPassYx;
	}

	public void setIsPassYx(String isPassYx) {
		this.isPassYx = isPassYx;
	}

	public String getYxTips() {
		return yxTips;
	}

	public void setYxTips(String yxTips) {
		this.yxTips = yxTips;
	}

	public String geteTips() {
		return eTips;
	}

	public void seteTips(String eTips) {
		this.eTips = eTips;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}

	public void setTipsUrl(String tipsUrl) {
		this.tipsUrl = tipsUrl;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public String getPushSt() {
		return pushSt;
	}

	public void setPushSt(String pushSt) {
		this.pushSt = pushSt;
	}

	public String getMsgOpenId() {
		return msgOpenId;
	}

	public void setMsgOpenId(String msgOpenId) {
		this.msgOpenId = msgOpenId;
	}

	public String getLtMsg() {
		return ltMsg;
	}

	public void setLtMsg(String ltMsg) {
		this.ltMsg = ltMsg;
	}

	public String getTargetOid() {
		return targetOid;
	}

	public void setTargetOid(String targetOid) {
		this.targetOid = targetOid;
	}

	public String getServiceProId() {
		return serviceProId;
	}

	public void setServiceProId(String serviceProId) {
		this.serviceProId = serviceProId;
	}

	public String getServiceProDate() {
		return serviceProDate;
	}

	public void setServiceProDate(String serviceProDate) {
		this.serviceProDate = serviceProDate;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getBeMineLive() {
		return beMineLive;
	}

	public void setBeMineLive(int beMineLive) {
		this.beMineLive = beMineLive;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
	}

	public long getLt() {
		return lt;
	}

	/**
	 * A new lt changes the entry's place within its class, so re-sort lists that hold it.
	 */
	public void setLt(long lt) {
		this.lt = lt;
	}

}
