/*
 * Parses a pending-order reply into oc and amt, both kept as strings with no numeric conversion.
 * There are no setters, so only parsing sets them, and fromJson yields null on failure.
 */
package com.dalvadex.popular.model.pay;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 待支付的订单: 订单号和金额
 */
public class Payment extends EntityData {
	private static final long serialVersionUID = 1L;

	private String oc;
	private String amt;

	public static Payment fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, Payment.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getOc() {
		return oc;
	}

	public String getAmt() {
		return amt;
	}

	/** 同 getAmt (群聊的商品支付读这个名字) */
	public String getAmount() {
		return amt;
	}
}
