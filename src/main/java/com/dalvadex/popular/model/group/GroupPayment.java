/*
 * Parses the result of a group entry payment check and exposes each value through a getter; no
 * field has a setter. The object carries group number, name, background, counts and id lists
 * alongside the fee and tips fields.
 */
package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 进群付费检查 (/god/group/725652): ep "Y" 不用付费, 否则 ePrice/eTips 是要付的费用和提示
 */
public class GroupPayment extends EntityData {
	private String gno;
	private String nm;
	private String bg;
	private int pc;
	private String readCnt;
	/**
	 * adminIds and stOpenIds stay null when never assigned.
	 */
	private List<String> adminIds;
	private List<String> stOpenIds;
	private String isSetOpen;
	private String isShare;
	private String selectedOpen;
	private String ep;
	/**
	 * ePrice is a binary double, so a decimal amount such as 0.1 is stored approximately; format
	 * or round it before display.
	 */
	private double ePrice;
	private String eTips;
	private String tips;
	private String tipsUrl;
	private String isPassYx;
	private String yxTips;

	public static GroupPayment fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, GroupPayment.class);
		} catch (Exception e) {
			// Any Exception during parsing returns null, so check the result before calling getEp
			// or getePrice.
			return null;
		}
	}

	public String getGno() { return gno; }
	public String getNm() { return nm; }
	public String getBg() { return bg; }
	public int getPc() { return pc; }
	public String getReadCnt() { return readCnt; }
	public List<String> getAdminIds() { return adminIds; }
	public List<String> getStOpenIds() { return stOpenIds; }
	public String getIsSetOpen() { return isSetOpen; }
	public String getIsShare() { return isShare; }
	public String getSelectedOpen() { return selectedOpen; }
	public String getEp() { return ep; }
	public double getePrice() { return ePrice; }
	public String geteTips() { return eTips; }
	public String getTips() { return tips; }
	public String getTipsUrl() { return tipsUrl; }
	public String getIsPassYx() { return isPassYx; }
	public String getYxTips() { return yxTips; }
}
