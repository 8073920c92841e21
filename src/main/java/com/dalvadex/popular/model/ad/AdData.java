/*
 * Launch ad reply read through the shared Gson. img, url and click have only getters, so they come
 * from the JSON alone and are null when it omits them.
 */
package com.dalvadex.popular.model.ad;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 启动广告: 图片, 点击方式 (PRO 产品 / URL 网页) 和链接
 */
public class AdData extends EntityData {
	private static final long serialVersionUID = 1L;

	private String img;
	private String url;
	private String click;

	public static AdData fromJson(String json) {
		try {
			// Malformed JSON yields null.
			return DataGson.getInstance().fromJson(json, AdData.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getClick() {
		return click;
	}
}
