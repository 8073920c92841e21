/*
 * Parses the red-packet config reply into mCount, wLeft, sign and lts; the numeric fields default
 * to 0 when their keys are missing.
 */
package com.dalvadex.popular.model.redpaper;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 群的红包配置: 群人数, 钱包余额, 签名和时间戳 (发红包时回传)
 */
public class RedpaperConf extends EntityData {
	private static final long serialVersionUID = 1L;

	private int mCount;
	private double wLeft;
	private String sign;
	private long lts;

	public static RedpaperConf fromJson(String json) {
		try {
			return DataGson.getInstance().fromJson(json, RedpaperConf.class);
		} catch (Exception e) {
			return null;
		}
	}

	public int getmCount() {
		return mCount;
	}

	public double getwLeft() {
		return wLeft;
	}

	/**
	 * wLeft is the only field with a setter, so the balance can be changed locally after parsing.
	 */
	public void setwLeft(double wLeft) {
		this.wLeft = wLeft;
	}

	public String getSign() {
		return sign;
	}

	public long getLts() {
		return lts;
	}
}
