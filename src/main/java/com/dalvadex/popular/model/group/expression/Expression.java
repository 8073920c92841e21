/*
 * Serializable bean for one emoji, with a getter and setter per field. Which fields matter depends
 * on the kind, and fields never set keep Java defaults: 0 for id, null for the Strings.
 */
package com.dalvadex.popular.model.group.expression;

import java.io.Serializable;

/**
 * 一个表情: 小表情用 id 和 character ("[微笑]"), 自定义表情用 emoId 和图片 img
 */
public class Expression implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id is an int, unlike the String emoId.
	 */
	private int id;
	private String character;
	private String emoId;
	private String img;
	private String nm;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getCharacter() { return character; }
	public void setCharacter(String character) { this.character = character; }
	public String getEmoId() { return emoId; }
	public void setEmoId(String emoId) { this.emoId = emoId; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getNm() { return nm; }
	public void setNm(String nm) { this.nm = nm; }
}
