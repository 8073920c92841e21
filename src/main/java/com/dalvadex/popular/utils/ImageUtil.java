/*
 * Builds and caches one Universal Image Loader options object per kind of image. Each public
 * getter is synchronized and fills its own static field through build on first use, so later calls
 * return that same instance. The three build arguments (corner radius, quality flag and
 * placeholder colour) are the only differences between the kinds.
 */
package com.dalvadex.popular.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载 (Universal Image Loader) 的显示选项. 加载中/失败时显示浅灰底色
 */
public class ImageUtil {

	/**
	 * Each field stays null until its getter first runs, and the fields are only read and written
	 * inside the synchronized getters.
	 */
	private static DisplayImageOptions image, highImage, head, headF, ad, liveBg, imageSy, discoverBk, bizClick, bizUnclick;

	/**
	 * A roundPx of 0 keeps the library's default displayer. The high flag picks EXACTLY scaling
	 * with ARGB_8888 at 4 bytes per pixel instead of EXACTLY_STRETCHED with RGB_565 at 2 bytes.
	 * One placeholder drawable serves the loading, empty-URI and failure states.
	 */
	private static DisplayImageOptions build(int roundPx, boolean high, int placeholder) {
		ColorDrawable ph = new ColorDrawable(placeholder);
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
				.showImageOnLoading(ph).showImageForEmptyUri(ph).showImageOnFail(ph)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(high ? ImageScaleType.EXACTLY : ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(high ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		if (roundPx > 0) {
			b.displayer(new RoundedBitmapDisplayer(roundPx));
		}
		return b.build();
	}

	/** 一般图片 */
	public static synchronized DisplayImageOptions getImageOptionsInstance() {
		return image != null ? image : (image = build(0, false, Color.LTGRAY));
	}

	/** 大图 (高质量) */
	public static synchronized DisplayImageOptions getHighImageOptionsInstance() {
		return highImage != null ? highImage : (highImage = build(0, true, Color.LTGRAY));
	}

	/** 圆形头像 */
	public static synchronized DisplayImageOptions getHeadOptionsInstance() {
		// The 1000 px radius is far past half the side of an avatar bitmap, which turns the
		// rounded corners into a full circle, unlike the fixed 12 px and 8 px corners below.
		return head != null ? head : (head = build(1000, false, Color.LTGRAY));
	}

	/** 圆角头像 (消息列表) */
	public static synchronized DisplayImageOptions getHeadFOptionsInstance() {
		return headF != null ? headF : (headF = build(12, false, Color.LTGRAY));
	}

	/** 广告图 */
	public static synchronized DisplayImageOptions getAdOptionsInstance() {
		// A transparent placeholder with high quality means no colour shows behind an ad or
		// background image while it loads.
		return ad != null ? ad : (ad = build(0, true, Color.TRANSPARENT));
	}

	/** 直播间背景 */
	public static synchronized DisplayImageOptions getLiveBgOptionsInstance() {
		return liveBg != null ? liveBg : (liveBg = build(0, true, Color.TRANSPARENT));
	}

	/** 群图标 (圆角) */
	public static synchronized DisplayImageOptions getImageSyOptionsInstance() {
		return imageSy != null ? imageSy : (imageSy = build(8, false, Color.LTGRAY));
	}

	/** 个人主页背景 */
	public static synchronized DisplayImageOptions getDiscoverBkImageOptionsInstance() {
		return discoverBk != null ? discoverBk : (discoverBk = build(0, true, Color.GRAY));
	}

	/** 发消息面板业务按钮图标 (选中) */
	public static synchronized DisplayImageOptions getSendMsgBtnTabBizClickOptionsInstance() {
		return bizClick != null ? bizClick : (bizClick = build(0, false, Color.TRANSPARENT));
	}

	/** 发消息面板业务按钮图标 (未选中) */
	public static synchronized DisplayImageOptions getSendMsgBtnTabBizUnclickOptionsInstance() {
		return bizUnclick != null ? bizUnclick : (bizUnclick = build(0, false, Color.TRANSPARENT));
	}
}
