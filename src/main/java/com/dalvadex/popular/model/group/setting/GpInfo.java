/*
 * Parses a group-setting response into a group number and an admin id list, both readable and
 * writable through getters and setters.
 */
package com.dalvadex.popular.model.group.setting;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 群设置的结果: 群号与管理员
 */
public class GpInfo extends EntityData {
	private String gno;
	private List<String> adminIds;

	public static GpInfo fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, GpInfo.class);
		} catch (Exception e) {
			// Any parse Exception becomes null, so check the result before calling getGno.
			return null;
		}
	}

	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
	public List<String> getAdminIds() { return adminIds; }
	public void setAdminIds(List<String> adminIds) { this.adminIds = adminIds; }
}
