/*
 * Plain Serializable holder for one image's url and title, filled through setters; nothing here
 * checks or parses either value.
 */
package com.dalvadex.popular.model.picwall;

import java.io.Serializable;

/**
 * 图片墙的一张图: url 和标题 (如 "2/5")
 */
public class PicWall implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String title;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
