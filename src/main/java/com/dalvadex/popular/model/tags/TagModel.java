/*
 * Maps a tag to the sy_tags table through its id and tagNm columns. chooce has no @Column, so the
 * selection state lives only in memory and is never written to the table.
 */
package com.dalvadex.popular.model.tags;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 标签; 本地存在 sy_tags 表 (输入时从这里过滤). chooce "Y" 为已选
 */
@Table(name = "sy_tags")
public class TagModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "id", isId = true)
	private int id;
	@Column(name = "tagNm")
	private String tagNm;
	private String chooce;

	public String getTagNm() {
		return tagNm;
	}

	public String getChooce() {
		return chooce;
	}

	public void setChooce(String chooce) {
		this.chooce = chooce;
	}
}
