/*
 * Parses a video message's JSON content into the video, pic, tm and size strings; fromJson returns
 * null instead of throwing.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 视频消息的内容 (GMsg.msg): 视频, 缩略图, 时长, 大小
 */
public class VideoMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String video;
	private String pic;
	/**
	 * tm and size have no setters, so only parsing fills them; both stay raw strings and are never
	 * converted here.
	 */
	private String tm;
	private String size;

	public static VideoMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, VideoMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTm() {
		return tm;
	}

	public String getSize() {
		return size;
	}
}
