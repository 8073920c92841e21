/*
 * Parses a news message's JSON content into plain string fields, each with a getter and setter.
 * Gson matches JSON keys to field names, so renaming a field changes which key it reads.
 */
package com.dalvadex.popular.model.news;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 新闻消息 (tp 90): 标题, 图片, 地址, 摘要 lm, 所在群 gno, 发布者
 */
public class NewsMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String pic;
	private String url;
	private String pubNm;
	private String pubOid;
	private String lm;
	private String gno;

	/**
	 * Any exception is swallowed and becomes null, so callers must check the result before reading
	 * fields; fields whose keys are absent stay null.
	 */
	public static NewsMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, NewsMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getPubNm() { return pubNm; }
	public void setPubNm(String pubNm) { this.pubNm = pubNm; }
	public String getPubOid() { return pubOid; }
	public void setPubOid(String pubOid) { this.pubOid = pubOid; }
	public String getLm() { return lm; }
	public void setLm(String lm) { this.lm = lm; }
	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
}
