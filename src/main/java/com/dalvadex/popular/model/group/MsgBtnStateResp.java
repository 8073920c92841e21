/*
 * Parses the message-panel button settings into a list of MsgBtnState entries plus a name and two
 * icon strings for the company bar, all read back through getters.
 */
package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 消息面板按钮的状态: gmts 各按钮; 企业栏的名称 gcname 和图标 ic (未选)/cic (选中)
 */
public class MsgBtnStateResp extends EntityData {
	private List<MsgBtnState> gmts;
	private String gcname;
	private String ic;
	private String cic;

	public static MsgBtnStateResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, MsgBtnStateResp.class);
		} catch (Exception e) {
			// Any parse Exception gives null, so check the result before reading getGmts.
			return null;
		}
	}

	public List<MsgBtnState> getGmts() { return gmts; }
	public String getGcname() { return gcname; }
	public String getIc() { return ic; }
	public String getCic() { return cic; }
}
