/*
 * Saves a bitmap as a JPEG file at quality 90.
 */
package com.dalvadex.popular.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 照片工具
 */
public class CameraUtil {

	/** 把图片以 JPEG 存到给定的路径 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		// Creates any missing parent directories. Errors are only printed, so the caller cannot
		// tell whether the file was written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
