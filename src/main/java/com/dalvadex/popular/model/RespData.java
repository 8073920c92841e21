/*
 * Mutable holder carried along with a request; nothing here checks or copies the values set on it.
 */
package com.dalvadex.popular.model;

/**
 * 请求上下文: 调用方放入 reqId/obj/index, HttpUtil 填入回复 resultJson 后原样交回 Handler
 */
public class RespData {
	private String reqId;
	private Object obj;
	/**
	 * Stays 0 when the caller sets no index.
	 */
	private int index;
	/**
	 * Null until a reply is stored with setResultJson.
	 */
	private String resultJson;

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getResultJson() {
		return resultJson;
	}

	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}
}
