/*
 * Parses the list of group numbers that have new messages; getGnos returns the stored list itself
 * and setGnos replaces it.
 */
package com.dalvadex.popular.model.group;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 有新消息的群号
 */
public class NewMsgResp extends EntityData {
	private List<String> gnos;

	public static NewMsgResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, NewMsgResp.class);
		} catch (Exception e) {
			// Returns null on any parse Exception.
			return null;
		}
	}

	public List<String> getGnos() { return gnos; }
	public void setGnos(List<String> gnos) { this.gnos = gnos; }
}
