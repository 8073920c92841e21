/*
 * Formats amounts either with exactly two decimals and a dot, whatever the locale, or as the
 * shortest plain decimal.
 */
package com.dalvadex.popular.utils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 金额显示
 */
public class NunberUtils {

	/** 保留两位小数, 如 12.50 */
	public static String formatFloatNumber(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** 去掉末尾的 0, 如 12.50 -> 12.5, 12.00 -> 12 */
	public static String numberFormat(double value) {
		// Going through String.valueOf keeps 0.1 as 0.1 rather than its binary expansion, and
		// toPlainString prints 10 instead of 1E+1.
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}
}
