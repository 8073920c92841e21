/*
 * Adapts an Android Bitmap for zxing by copying its ARGB pixels into an int array, one int per
 * pixel, and passing row and matrix reads to zxing's own RGBLuminanceSource, which works out the
 * luminance.
 */
package com.dalvadex.popular.scanning.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 把相册里的图片 (Bitmap) 交给 zxing 解码: 按像素取亮度.
 */
public final class RGBLuminanceSource extends LuminanceSource {
	private final com.google.zxing.RGBLuminanceSource source;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		// Holds width times height ints at once, read with a row stride equal to the bitmap width.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		source = new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
