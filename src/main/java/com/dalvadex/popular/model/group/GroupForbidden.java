/*
 * Parses a group's restriction settings from JSON in one fromJson call, then serves them through
 * getters. Most values are read-only; four String flags also have setters, so callers can update
 * the copy they hold. Flags are kept as Strings and levels and second counts as ints. Id lists,
 * ads, goods and the map center arrive as nested parsed objects.
 */
package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import java.util.List;

/**
 * 群的限制和附带数据: 禁言级别, 管理员, 广告, 商品及分类
 */
public class GroupForbidden extends EntityData {
	private static final long serialVersionUID = 1L;

	private String addUserStatus;
	private String changeSelected;
	private String creatorOnly;
	private String isShowProdAd;
	private String isShowRed;
	private String tips;
	private String fav;
	/**
	 * These int fields cannot be null, unlike the String flags above, so a level or second count
	 * always has a numeric value.
	 */
	private int banLevel;
	private int prodAdSec;
	private int prodAdStartSec;
	/**
	 * Lists stay null until assigned; getters hand out the stored list itself, so changes a caller
	 * makes alter this object.
	 */
	private List<String> adminIds;
	private List<String> banUserIds;
	private List<String> prodCata;
	private List<String> prodMapCata;
	private List<LiveAds> ads;
	private List<SyGoods> prods;
	private SyGoodsMap rmCenter;

	/** 不是 JSON 时返回 null */
	public static GroupForbidden fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, GroupForbidden.class);
		} catch (Exception e) {
			// Catches every Exception, not only malformed JSON, and returns null.
			return null;
		}
	}

	public String getAddUserStatus() {
		return addUserStatus;
	}

	/**
	 * Only addUserStatus, changeSelected, creatorOnly and fav have setters; every other field has
	 * a getter only.
	 */
	public void setAddUserStatus(String addUserStatus) {
		this.addUserStatus = addUserStatus;
	}

	public String getChangeSelected() {
		return changeSelected;
	}

	public void setChangeSelected(String changeSelected) {
		this.changeSelected = changeSelected;
	}

	public String getCreatorOnly() {
		return creatorOnly;
	}

	public void setCreatorOnly(String creatorOnly) {
		this.creatorOnly = creatorOnly;
	}

	public String getIsShowProdAd() {
		return isShowProdAd;
	}

	public String getIsShowRed() {
		return isShowRed;
	}

	public String getTips() {
		return tips;
	}

	public String getFav() {
		return fav;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public int getBanLevel() {
		return banLevel;
	}

	public int getProdAdSec() {
		return prodAdSec;
	}

	public int getProdAdStartSec() {
		return prodAdStartSec;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public List<String> getBanUserIds() {
		return banUserIds;
	}

	public List<String> getProdCata() {
		return prodCata;
	}

	public List<String> getProdMapCata() {
		return prodMapCata;
	}

	public List<LiveAds> getAds() {
		return ads;
	}

	public List<SyGoods> getProds() {
		return prods;
	}

	public SyGoodsMap getRmCenter() {
		return rmCenter;
	}

}
