/*
 * Wraps a voice message's audio reference and length and converts them to and from JSON, so they
 * can be kept in a group message's msg text. fromJson returns null on any parse failure.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 语音消息的内容 (GMsg.msg): 文件名或 URL, 秒数
 */
public class AudioMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String audio;
	/**
	 * Whole seconds as an int; when the JSON omits it, it reads as 0.
	 */
	private int sec;

	public static AudioMsg fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, AudioMsg.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(AudioMsg msg) {
		return DataGson.getInstance().toJson(msg);
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}
}
