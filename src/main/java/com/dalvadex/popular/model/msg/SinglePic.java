/*
 * Converts a single-picture payload to and from JSON. Only img has a setter, so tid and isEmoji
 * come only from decoded JSON. fromJson returns null on any parse failure.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 单张图片消息的内容 (GMsg.msg)
 */
public class SinglePic implements Serializable {
	private static final long serialVersionUID = 1L;

	private String img;
	private String tid;
	/** "Y": 这张图是表情, 不进图片墙 */
	private String isEmoji;

	public static SinglePic fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, SinglePic.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(SinglePic pic) {
		return DataGson.getInstance().toJson(pic);
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTid() {
		return tid;
	}

	public String getIsEmoji() {
		return isEmoji;
	}
}
