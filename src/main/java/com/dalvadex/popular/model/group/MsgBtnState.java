package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import java.io.Serializable;

/**
 * 发消息面板里一个按钮的状态: 类型 tp, 开关 ost, 自定义按钮的名称 tname / 图标 ic / 地址 url
 */
public class MsgBtnState implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tp;
	private String ost;
	private String tname;
	private String ic;
	private String url;

	/** 不是 JSON 时返回 null */
	public static MsgBtnState fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MsgBtnState.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTp() {
		return tp;
	}

	public String getOst() {
		return ost;
	}

	public String getTname() {
		return tname;
	}

	public String getIc() {
		return ic;
	}

	public String getUrl() {
		return url;
	}

}
