/*
 * Small string helpers: blank and scheme checks, host comparison, thumbnail URL, photo file name,
 * CJK test and random ids.
 */
package com.dalvadex.popular.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	public static boolean isEmpty(String s) {
		// Blank counts as empty, so both "  " and null return true.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isHttp(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/** url 的主机是否就是 base 的主机: 登录令牌只随自己服务器的地址发出 */
	public static boolean isSameHost(String url, String base) {
		try {
			String host = new URI(url).getHost();
			// Hosts are compared ignoring case. A URL with no host, such as a relative one,
			// returns false, as does a base with no host, since equalsIgnoreCase(null) is false.
			return host != null && host.equalsIgnoreCase(new URI(base).getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/** 网络图片的缩略图地址 (OSS 图片处理参数); 本地路径原样返回 */
	public static String getThumbBmpUrl(String url) {
		if (!isHttp(url) || url.contains("?")) {
			return url;
		}
		return url + "?x-oss-process=image/resize,m_lfit,w_300";
	}

	/** 拍照文件名 IMG_yyyyMMdd_HHmmss.jpg */
	public static String getPhotoFileName() {
		// 'IMG' is quoted so the pattern treats those letters as literal text.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Also accepts CJK punctuation, general punctuation and full-width forms, so '，' and 'Ａ'
		// both count as Chinese.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}

	/** length 个随机小写字母和数字 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each position draws uniformly from the 36 characters; a length of 0 gives an empty
			// string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
