/*
 * A serializable holder for one organisation tag with no parser of its own. It is filled as an
 * element of GMsg's orgTags list when a message is decoded.
 */
package com.dalvadex.popular.model.msg;

import java.io.Serializable;

/**
 * 消息上的机构标签: 头像 img, 点开的地址 url
 */
public class OrgTags implements Serializable {
	private static final long serialVersionUID = 1L;
	private String img;
	private String url;
	private String nm;

	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getNm() { return nm; }
	public void setNm(String nm) { this.nm = nm; }
}
