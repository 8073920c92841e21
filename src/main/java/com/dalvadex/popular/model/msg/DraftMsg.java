/*
 * Persists the unsent text of a group chat's input box in draft_msg, keyed by group number.
 */
package com.dalvadex.popular.model.msg;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 群聊输入框的草稿, 每个群一条
 */
@Table(name = "draft_msg")
public class DraftMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The key is not generated, so saving a draft for a gno that already exists refers to that row
	 * instead of adding a new one.
	 */
	@Column(name = "gno", isId = true, autoGen = false)
	private String gno;
	@Column(name = "txt")
	private String txt;
	/**
	 * Set to the time the object is built, so a fresh draft is stamped without extra code; setLts
	 * overwrites it.
	 */
	@Column(name = "lts")
	private long lts = System.currentTimeMillis();

	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
	public String getTxt() { return txt; }
	public void setTxt(String txt) { this.txt = txt; }
	public long getLts() { return lts; }
	public void setLts(long lts) { this.lts = lts; }
}
