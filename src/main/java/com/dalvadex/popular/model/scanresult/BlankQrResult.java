package com.dalvadex.popular.model.scanresult;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 空白码查询 (QR/funApp): operType 为空或 "6" 时 val 是网页, "1" 直播间列表, "2" 直播间,
 * "3" 精选群, "4" 关键字, "5" 商品; ext 是附加的标题
 */
public class BlankQrResult extends EntityData {
	private static final long serialVersionUID = 1L;

	private String val;
	private String operType;
	private String ext;

	public static BlankQrResult fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, BlankQrResult.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getVal() {
		return val;
	}

	public String getOperType() {
		return operType;
	}

	public String getExt() {
		return ext;
	}
}
