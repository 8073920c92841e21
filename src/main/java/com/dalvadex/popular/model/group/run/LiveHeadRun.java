/*
 * Serializable pair of text and URL with plain getters and setters; neither field is checked or
 * defaulted.
 */
package com.dalvadex.popular.model.group.run;

import java.io.Serializable;

/**
 * 直播间头部滚动的提示
 */
public class LiveHeadRun implements Serializable {
	private static final long serialVersionUID = 1L;
	private String txt;
	private String url;

	public String getTxt() { return txt; }
	public void setTxt(String txt) { this.txt = txt; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
