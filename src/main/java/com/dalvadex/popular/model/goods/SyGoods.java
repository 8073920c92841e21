/*
 * Product model used two ways: as a Gson reply, with error and code from EntityData, and as an
 * sy_goods row keyed by prodId that SyGoodsDao searches by gno, con, keyWord and tag. Only @Column
 * fields reach the table; the list fields and goodsMap stay in memory. fromJson and toJson both
 * use the shared DataGson instance, so a product can round-trip through a JSON string.
 */
package com.dalvadex.popular.model.goods;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.liveroom.LRoomTag;
import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 商品. 本地存在 sy_goods 表 (列表字段 skus/imgs/tags/maps 以 JSON 存入 kinds/pics/tag/map)
 */
@Table(name = "sy_goods")
public class SyGoods extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * Not generated. The server's prodId is the row key, so saveSyGood's saveOrUpdate replaces any
	 * stored product with the same prodId. goodsIsEmpty also tests this field.
	 */
	@Column(name = "prodId", isId = true, autoGen = false)
	private String prodId;
	/**
	 * SyGoodsDao.getGoodsByGno filters on this column by exact match.
	 */
	@Column(name = "gno")
	private String gno;
	@Column(name = "oid")
	private String oid;
	@Column(name = "sid")
	private String sid;
	@Column(name = "nm")
	private String nm;
	/**
	 * con is searched with a %text% LIKE by getGoodsByKeyWord and getSyGoodsByChar, so a product
	 * is found only when the text appears inside it.
	 */
	@Column(name = "con")
	private String con;
	@Column(name = "img")
	private String img;
	@Column(name = "ext")
	private String ext;
	@Column(name = "rateImg")
	private String rateImg;
	@Column(name = "vc")
	private String vc;
	@Column(name = "prodUnit")
	private String prodUnit;
	@Column(name = "prodUrl")
	private String prodUrl;
	@Column(name = "sellerNm")
	private String sellerNm;
	@Column(name = "shipping")
	private String shipping;
	@Column(name = "cutStatus")
	private String cutStatus;
	@Column(name = "discountRemark")
	private String discountRemark;
	@Column(name = "isDiscount")
	private String isDiscount;
	@Column(name = "isEdit")
	private String isEdit;
	@Column(name = "isPublic")
	private String isPublic;
	@Column(name = "isSale")
	private String isSale;
	@Column(name = "isShare")
	private String isShare;
	@Column(name = "isBuyerRemark")
	private String isBuyerRemark;
	@Column(name = "battHot")
	private String battHot;
	@Column(name = "battSale")
	private String battSale;
	/**
	 * keyWord is the second column getGoodsByKeyWord matches, joined by OR with con.
	 */
	@Column(name = "keyWord")
	private String keyWord;
	@Column(name = "orderTips")
	private String orderTips;
	@Column(name = "kinds")
	private String kinds;
	@Column(name = "pics")
	private String pics;
	/**
	 * SyGoodsDao.find looks for a quoted category name inside this string, so it must keep each
	 * tag value in double quotes for category filtering to match.
	 */
	@Column(name = "tag")
	private String tag;
	@Column(name = "map")
	private String map;
	@Column(name = "type")
	private String type;
	@Column(name = "url")
	private String url;
	/**
	 * An ordinary column; the row key is prodId, not id.
	 */
	@Column(name = "id")
	private String id;
	/**
	 * Price fields are doubles that read as 0.0 when the reply omits them.
	 */
	@Column(name = "suggestPrice")
	private double suggestPrice;
	@Column(name = "costPrice")
	private double costPrice;
	@Column(name = "cutFloorPrice")
	private double cutFloorPrice;
	@Column(name = "peerPrice")
	private double peerPrice;
	@Column(name = "rebate")
	private double rebate;
	@Column(name = "shippingAmt")
	private double shippingAmt;
	/**
	 * Missing int fields read as 0 after parsing.
	 */
	@Column(name = "saleCnt")
	private int saleCnt;
	@Column(name = "storeCnt")
	private int storeCnt;
	@Column(name = "sec")
	private int sec;
	@Column(name = "shippingNum")
	private int shippingNum;
	@Column(name = "isEllipsize")
	private int isEllipsize;
	@Column(name = "isPlay")
	private int isPlay;
	/**
	 * showAllText is saved with the row, so a value set in memory persists after saveSyGood. It is
	 * false unless set.
	 */
	@Column(name = "showAllText")
	private boolean showAllText;
	private List<String> imgs;
	/**
	 * Typed List<Object>, so Gson fills each element with its generic form, such as a
	 * LinkedTreeMap for a JSON object.
	 */
	private List<Object> skus;
	private List<LRoomTag> tags;
	private List<SyGoodsMap> maps;
	private SyGoodsMap goodsMap;

	/** 不是 JSON 时返回 null */
	public static SyGoods fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SyGoods.class);
		} catch (Exception e) {
			return null;
		}
	}

	/** 空商品 (没有 prodId) 不能下单 */
	public static boolean goodsIsEmpty(SyGoods goods) {
		// Null goods, a null prodId, or a whitespace-only prodId all count as empty; for example,
		// "  " trims to length 0 and returns true, while "p1" returns false.
		return goods == null || goods.getProdId() == null || goods.getProdId().trim().length() == 0;
	}

	public static String toJson(SyGoods goods) {
		// Gson skips null fields by default and includes the in-memory lists and the inherited
		// error and code. A null goods gives the text "null".
		return DataGson.getInstance().toJson(goods);
	}

	public String getProdId() {
		return prodId;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getRateImg() {
		return rateImg;
	}

	public void setRateImg(String rateImg) {
		this.rateImg = rateImg;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	public String getProdUnit() {
		return prodUnit;
	}

	public void setProdUnit(String prodUnit) {
		this.prodUnit = prodUnit;
	}

	public String getProdUrl() {
		return prodUrl;
	}

	public void setProdUrl(String prodUrl) {
		this.prodUrl = prodUrl;
	}

	public String getSellerNm() {
		return sellerNm;
	}

	public void setSellerNm(String sellerNm) {
		this.sellerNm = sellerNm;
	}

	public String getShipping() {
		return shipping;
	}

	public void setShipping(String shipping) {
		this.shipping = shipping;
	}

	public String getCutStatus() {
		return cutStatus;
	}

	public void setCutStatus(String cutStatus) {
		this.cutStatus = cutStatus;
	}

	public String getDiscountRemark() {
		return discountRemark;
	}

	public void setDiscountRemark(String discountRemark) {
		this.discountRemark = discountRemark;
	}

	public String getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(String isDiscount) {
		this.isDiscount = isDiscount;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getIsSale() {
		return isSale;
	}

	public void setIsSale(String isSale) {
		this.isSale = isSale;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getIsBuyerRemark() {
		return isBuyerRemark;
	}

	public void setIsBuyerRemark(String isBuyerRemark) {
		this.isBuyerRemark = isBuyerRemark;
	}

	public String getBattHot() {
		return battHot;
	}

	public void setBattHot(String battHot) {
		this.battHot = battHot;
	}

	public String getBattSale() {
		return battSale;
	}

	public void setBattSale(String battSale) {
		this.battSale = battSale;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getOrderTips() {
		return orderTips;
	}

	public void setOrderTips(String orderTips) {
		this.orderTips = orderTips;
	}

	/**
	 * getKinds and the three raw-string getters after it return the stored strings as they are,
	 * not parsed lists. The list fields are separate, and nothing here keeps the two in sync.
	 */
	public String getKinds() {
		return kinds;
	}

	public void setKinds(String kinds) {
		this.kinds = kinds;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getSuggestPrice() {
		return suggestPrice;
	}

	public void setSuggestPrice(double suggestPrice) {
		this.suggestPrice = suggestPrice;
	}

	public double getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(double costPrice) {
		this.costPrice = costPrice;
	}

	/**
	 * cutFloorPrice is a plain value; nothing here checks it against suggestPrice or costPrice.
	 */
	public double getCutFloorPrice() {
		return cutFloorPrice;
	}

	public void setCutFloorPrice(double cutFloorPrice) {
		this.cutFloorPrice = cutFloorPrice;
	}

	public double getPeerPrice() {
		return peerPrice;
	}

	public void setPeerPrice(double peerPrice) {
		this.peerPrice = peerPrice;
	}

	public double getRebate() {
		return rebate;
	}

	public void setRebate(double rebate) {
		this.rebate = rebate;
	}

	public double getShippingAmt() {
		return shippingAmt;
	}

	public void setShippingAmt(double shippingAmt) {
		this.shippingAmt = shippingAmt;
	}

	public int getSaleCnt() {
		return saleCnt;
	}

	public void setSaleCnt(int saleCnt) {
		this.saleCnt = saleCnt;
	}

	public int getStoreCnt() {
		return storeCnt;
	}

	public void setStoreCnt(int storeCnt) {
		this.storeCnt = storeCnt;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public int getShippingNum() {
		return shippingNum;
	}

	public void setShippingNum(int shippingNum) {
		this.shippingNum = shippingNum;
	}

	/**
	 * isEllipsize and isPlay are int columns, not booleans, and read as 0 when unset.
	 */
	public int getIsEllipsize() {
		return isEllipsize;
	}

	public void setIsEllipsize(int isEllipsize) {
		this.isEllipsize = isEllipsize;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public boolean isShowAllText() {
		return showAllText;
	}

	public void setShowAllText(boolean showAllText) {
		this.showAllText = showAllText;
	}

	public List<String> getImgs() {
		return imgs;
	}

	/**
	 * Replaces only the in-memory list; the pics column keeps its old value.
	 */
	public void setImgs(List<String> imgs) {
		this.imgs = imgs;
	}

	public List<Object> getSkus() {
		return skus;
	}

	public void setSkus(List<Object> skus) {
		this.skus = skus;
	}

	public List<LRoomTag> getTags() {
		return tags;
	}

	/**
	 * Leaves the tag column unchanged, so SyGoodsDao category searches keep matching the old tag
	 * string until it is set too.
	 */
	public void setTags(List<LRoomTag> tags) {
		this.tags = tags;
	}

	public List<SyGoodsMap> getMaps() {
		return maps;
	}

	/**
	 * Replaces only the in-memory list; the map column keeps its old value.
	 */
	public void setMaps(List<SyGoodsMap> maps) {
		this.maps = maps;
	}

	public SyGoodsMap getGoodsMap() {
		return goodsMap;
	}

	/**
	 * goodsMap is a single SyGoodsMap beside the maps list; nothing here keeps it in step with
	 * maps.
	 */
	public void setGoodsMap(SyGoodsMap goodsMap) {
		this.goodsMap = goodsMap;
	}

}
