/*
 * Declares no fields, so fromJson only shows whether Gson could parse the JSON into an empty
 * object; any failure gives null.
 */
package com.dalvadex.popular.model.pdu;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 我的产品 (短信邀请里的消息内容)
 */
public class MyPdu implements Serializable {
	private static final long serialVersionUID = 1L;

	public static MyPdu fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MyPdu.class);
		} catch (Exception e) {
			return null;
		}
	}
}
