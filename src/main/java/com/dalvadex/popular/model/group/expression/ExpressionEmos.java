/*
 * Serializable group of Expression entries plus an icon string; getEmos returns the stored list
 * itself and setEmos replaces it.
 */
package com.dalvadex.popular.model.group.expression;

import java.io.Serializable;
import java.util.List;

/**
 * 一组表情: img 为空的是小表情, 否则 img 是这组的图标
 */
public class ExpressionEmos implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private List<Expression> emos;

	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public List<Expression> getEmos() { return emos; }
	public void setEmos(List<Expression> emos) { this.emos = emos; }
}
