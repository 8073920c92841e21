/*
 * Image helpers. One decodes a photo at reduced size, scales its long side down to a limit and
 * turns it upright using EXIF. The other renders text as a black-and-white QR bitmap.
 */
package com.dalvadex.popular.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片缩放旋转, 二维码生成
 */
public class BitmapUtil {

	/** 按 EXIF 方向转正, 长边缩到不超过 size 像素 */
	public static Bitmap resizeAndRotateImage(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size while the halved image still reaches size, so the decoded long
		// side stays at or above size. E.g. 3000 px with size 1000: a sample of 2 gives 1500 and 4
		// would give 750, so sample is 2 and the matrix then scales 1500 by 2/3.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		int longSide = Math.max(bmp.getWidth(), bmp.getHeight());
		Matrix m = new Matrix();
		if (longSide > size) {
			float scale = (float) size / longSide;
			m.postScale(scale, scale);
		}
		// Rotation is applied after scaling; a 90 or 270 degree turn swaps the output width and
		// height.
		m.postRotate(readDegree(path));
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	private static int readDegree(String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Mirrored and transposed orientations give 0, as does EXIF that cannot be read.
			if (o == ExifInterface.ORIENTATION_ROTATE_90) return 90;
			if (o == ExifInterface.ORIENTATION_ROTATE_180) return 180;
			if (o == ExifInterface.ORIENTATION_ROTATE_270) return 270;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 内容的二维码 (400x400), 失败时为 null */
	public static Bitmap createQRCodeByString(String content) {
		int size = 400;
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
