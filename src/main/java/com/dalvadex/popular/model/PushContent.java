/*
 * Push or text message body read by the shared Gson. As an EntityData it also carries error and
 * code. Every field has a setter, so the content can also be built locally.
 */
package com.dalvadex.popular.model;

/**
 * 推送/文字消息的内容: content 文字或状态, gno 群号 (可带 "##提示"), aoid 被@的人
 */
public class PushContent extends EntityData {
	private String content;
	private String gno;
	private String aoid;
	private String text;

	public static PushContent fromJson(String json) {
		// A parse failure yields null, so callers check before reading fields.
		try {
			return DataGson.getInstance().fromJson(json, PushContent.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
	public String getAoid() { return aoid; }
	public void setAoid(String aoid) { this.aoid = aoid; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
