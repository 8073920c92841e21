/*
 * Decodes the published trip shares as a list of entries. Each entry carries its ids, author
 * fields, three timestamps and a nested TripShare parsed in the same pass. A parse failure returns
 * null.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.io.Serializable;
import java.util.List;

/**
 * 我发布的行程分享 (/god/groupMsg/060659): 每条有分享号 sid、消息号 mid、所在群 gno 和分享内容 ts
 */
public class TripShareResp extends EntityData {
	private List<Data> datas;

	public static TripShareResp fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, TripShareResp.class);
		} catch (Exception e) {
			return null;
		}
	}

	public List<Data> getDatas() { return datas; }

	/**
	 * A static nested class, so the parser can create entries without an outer TripShareResp
	 * instance. Callers read its public fields directly; there are no accessors.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String sid;
		public String mid;
		public String gno;
		public String oid;
		public String nm;
		public String img;
		public long lts;
		public long ults;
		public long fvr;
		public TripShare ts;
	}
}
